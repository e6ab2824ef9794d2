package org.fenvovia.gnupg;

/**
 * Input that only supplies a fixed passphrase and ignores every other prompt.
 */
public class GnuPGPhraseInput implements GnuPGInput
{
	//
	// ATTRIBUTES
	//
	
	private String _sPhrase;
	
	//
	// CONSTRUCTORS
	//
		
	/**
	 * A constructor.
	 * 
	 * @param sPhrase The passphrase for a key.
	 */
	public GnuPGPhraseInput (String sPhrase)
	{
	    _sPhrase = sPhrase;
	}
		
	//
	// PUBLIC METHODS
	//

	/**
	 * A method that does nothing.
	 * 
	 * @param sObject The object for which a line is requested.
	 * @return null.
	 */
	public String getLine (String sObject)
	{
		return null;
	}
	
	/**
	 * A method that returns the passphrase provided.
	 * 
	 * @return The passphrase provided.
	 */
	public String getPassphrase ()
	{
		return _sPhrase;
	}

	/**
	 * A method that does nothing.
	 * 
	 * @param sReason A reason for changing a signature.
	 */
	public void setReason (String sReason)
	{
	}

	/**
	 * A method that does nothing.
	 * 
	 * @param reason A reason for changing a signature.
	 */
	public void setReason (int reason)
	{
	}

	/**
	 * A method that does nothing.
	 * 
	 * @param sName A user name.
	 */
	public void setUserName (String sName)
	{
	}
}
