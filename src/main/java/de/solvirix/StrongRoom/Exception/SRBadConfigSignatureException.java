/*
 * Declares a message-only subtype of SRGenericCryptoModelException, so callers can catch this case
 * apart from its parent.
 */
package de.solvirix.StrongRoom.Exception;

public class SRBadConfigSignatureException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	public SRBadConfigSignatureException (String message) {
		super (message);
	}
}
