/*
 * Crypto model error with a message only, so handlers of SRGenericCryptoModelException also catch
 * it.
 */
package de.solvirix.StrongRoom.Exception;

public class SRPublicKeyNotFoundException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRPublicKeyNotFoundException (String message) {
		super (message);
	}
}
