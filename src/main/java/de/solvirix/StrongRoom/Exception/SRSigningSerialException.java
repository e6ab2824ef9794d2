/*
 * Crypto model error with a message only; verifySigningKey raises it for a serial below the stored
 * one.
 */
package de.solvirix.StrongRoom.Exception;

public class SRSigningSerialException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRSigningSerialException (String message) {
		super (message);
	}
}
