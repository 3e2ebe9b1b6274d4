/*
 * Named profile with a subtitle and its list of typed key/value entries.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;
import java.util.List;

public class Profile implements  Serializable {

    public String name;
    public String subName;
    List<ProfileValue> values;
}
