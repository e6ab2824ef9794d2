/*
 * Crypto model error with a message only; verifySigningKey raises it when the user refuses a new
 * signing key.
 */
package de.solvirix.StrongRoom.Exception;

public class SRSigningKeyNotConfirmedException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRSigningKeyNotConfirmedException (String message) {
		super (message);
	}
}
