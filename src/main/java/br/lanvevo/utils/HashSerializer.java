/*
 * Defines objects that write their state into, or read it back from, a Hash; either direction may
 * fail with IOException.
 */
package br.lanvevo.utils;

import java.io.IOException;
import java.io.Serializable;

public interface HashSerializer extends Serializable {

	void serialize (Hash hash) throws IOException;

	void deserialize (Hash hash) throws IOException ;
	
}
