package de.solvirix.StrongRoom.Exception;

/**
 * A rule of the key and signature model is broken.
 */
public class SRGenericCryptoModelException extends SRGenericException {
	private static final long serialVersionUID = 1L;

	/**
	 * For model rules broken without an underlying exception.
	 */
	public SRGenericCryptoModelException (String message) {
		super (message);
	}

	/**
	 * For model failures that wrap another exception, keeping its trace.
	 */
	public SRGenericCryptoModelException (Exception cause) {
		super (cause);
	}
}
