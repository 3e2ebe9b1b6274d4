/*
 * Checked exception for XML errors, wrapping another exception's message and cause, or carrying a
 * message.
 */
package br.lanvevo.xml;

public class XMLException extends Exception {
	private static final long serialVersionUID = -286867190032984134L;

	public XMLException(Exception e) {
		super(e.getMessage(),e);
	}
	public XMLException(String msg) {
		super(msg);
	}
	
}
