package org.fenvovia.gnupg;

/**
 * The OUTPUT_ constants select which kind of status setOutputFor handles; OUTPUT_NONE is -1.
 */
public interface GnuPGOutput
{
	public static final int OUTPUT_NONE = -1;
	public static final int OUTPUT_IMPORT = 0;
	public static final int OUTPUT_REFRESH = 1;
	public static final int OUTPUT_VERIFY = 2;
	public static final int OUTPUT_FINGERPRINT = 3;
	
	public void clear ();
	
	/**
	 * A method that returns the name of the key for which name information has been entered.
	 * 
	 * @return The name of the key for which name information has been entered.
	 */
	public GnuPGName getPublicKeyName ();

	/**
	 * A method that adds a fingerprint for a key to the end of the fingerprints entered.
	 * 
	 * @param sFingerprint A string specifying a fingerprint for a key. 
	 */
	public void setFingerprint (String sFingerprint);
	
	/**
	 * A method that specifies how to output status information.
	 * 
	 * @param iOutput The type of status output to support.
	 */
	public void setOutputFor (int iOutput);

	/**
	 * A method that sets the real name and the email name of the owner of the key for which output was encountered.
	 * 
	 * @param sName The user name of the owner of the key for which output was encountered.
	 * @param sID The key id of the key for which output was encountered.
	 */
	public void setPublicKeyName (String sName, String sID);

	/**
	 * A method that sets the validity of a signature of a key.
	 * 
	 * @param iValidity The validity of the signature.
	 */
	public void setPublicKeyValidity (int iValidity);
	
	/**
	 * A method that sets the time of a signature.
	 * 
	 * @param lTime The time of a signature.
	 */
	public void setSignatureTime (long lTime);

	/**
	 * A method that sets the reason why a signature was created or revoked.
	 * 
	 * @param iReason The reason why a signature was created or revoked.
	 */
	public void setVerifiedReason (int iReason);
}
