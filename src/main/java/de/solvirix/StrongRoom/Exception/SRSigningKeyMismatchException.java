/*
 * Crypto model error with a message only; verifySigningKey raises it when a key has the stored
 * serial but another key's material.
 */
package de.solvirix.StrongRoom.Exception;

public class SRSigningKeyMismatchException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRSigningKeyMismatchException (String message) {
		super (message);
	}
}
