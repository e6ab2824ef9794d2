/*
 * Crypto model error that wraps only a message; callers can catch it through its superclass.
 */
package de.solvirix.StrongRoom.Exception;

public class SRSigningKeyBrokenException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRSigningKeyBrokenException (String message) {
		super (message);
	}
}
