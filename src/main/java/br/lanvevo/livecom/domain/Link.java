/*
 * Serializable holder of a rel and an href string, with KEY set to the class's simple name.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class Link implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY = Link.class.getSimpleName();
	public String rel;
	public String href;
}
