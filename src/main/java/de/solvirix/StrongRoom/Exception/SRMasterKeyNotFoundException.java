/*
 * Crypto model error with a message only; Crypto raises it when the configured master key is not
 * found.
 */
package de.solvirix.StrongRoom.Exception;

public class SRMasterKeyNotFoundException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRMasterKeyNotFoundException (String message) {
		super (message);
	}
}
