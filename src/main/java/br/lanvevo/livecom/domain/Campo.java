/*
 * Plain key, value and type holder with no behaviour.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class Campo implements Serializable{
	public String key;
	public String value;
	public String type;
}
