// Stand-in for the translation tool's core: the failure to collect the strings of a source.
package com.e1c.langtool.collector;

/**
 * Thrown when the strings of a source cannot be collected.
 */
public class CollectingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 * @param cause why
	 */
	public CollectingException(String message, Throwable cause) {
		super(message, cause);
	}

}
