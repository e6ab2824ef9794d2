/*
 * Checked exception beneath every shown SR error type; it holds a message or a wrapped cause.
 */
package de.solvirix.StrongRoom.Exception;

/**
 * Base of every StrongRoom error.
 */
public class SRGenericException extends Exception {
	private static final long serialVersionUID = 1L;

	public SRGenericException (String message) {
		super (message);
	}

	public SRGenericException (Exception cause) {
		super (cause);
	}
}
