package de.solvirix.StrongRoom.Exception;

/**
 * The database connection could not be opened; the cause tells why.
 */
public class SRDBConnException extends SRGenericCryptoModelException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is taken from the cause, as Exception does for a non-null cause.
	 */
	public SRDBConnException (Exception cause) {
		super (cause);
	}
}
