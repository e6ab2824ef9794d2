/*
 * Crypto model error with a message only; Crypto raises it when the configured secret key is not
 * available.
 */
package de.solvirix.StrongRoom.Exception;

public class SRSecretKeyNotFoundException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRSecretKeyNotFoundException (String message) {
		super (message);
	}
}
