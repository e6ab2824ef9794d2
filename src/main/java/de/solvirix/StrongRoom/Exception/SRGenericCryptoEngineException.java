package de.solvirix.StrongRoom.Exception;

/**
 * The crypto engine failed (wrong passphrase, broken or foreign message).
 */
public class SRGenericCryptoEngineException extends SRGenericException {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message; the type itself tells the catcher the engine failed.
	 */
	public SRGenericCryptoEngineException (String message) {
		super (message);
	}
}
