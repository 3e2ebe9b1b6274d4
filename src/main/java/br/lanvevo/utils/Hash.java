package br.lanvevo.utils;

import java.util.HashMap;

/**
 * Named values that a HashSerializer writes itself to and reads itself back from.
 */
public class Hash extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
