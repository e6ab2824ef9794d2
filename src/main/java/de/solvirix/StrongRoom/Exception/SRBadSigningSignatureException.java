/*
 * Declares a message-only subtype of SRGenericCryptoModelException, so callers can catch this case
 * apart from its parent.
 */
package de.solvirix.StrongRoom.Exception;

public class SRBadSigningSignatureException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRBadSigningSignatureException (String message) {
		super (message);
	}
}
