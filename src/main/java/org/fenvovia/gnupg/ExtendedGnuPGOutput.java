package org.fenvovia.gnupg;

/**
 * Extends the basic output with readable strings built from the validity, signature time and
 * reason values set through GnuPGOutput.
 */
public interface ExtendedGnuPGOutput extends GnuPGOutput
{
	/**
	 * A method that returns a user-readable string describing a signature by a public key.
	 * 
	 * @return A user-readable string describing a signature by a public key.
	 */
	public String getPublicKeyValidityString();
	
	/**
	 * A method that returns a user-readable string describing the time that a key was signed.
	 * 
	 * @return A user-readable string describing the time that a key was signed.
	 */
	public String getSignatureTimeString();

	/**
	 * A method that returns a user-readable string describing the reason why a key was changed.
	 * 
	 * @return A user-readable string describing the reason why a key was changed.
	 */
	public String getVerifiedReasonString();
}
