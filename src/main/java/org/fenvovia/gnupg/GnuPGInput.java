package org.fenvovia.gnupg;

/**
 * Supplies the answers an interactive GnuPG session asks for.
 */
public interface GnuPGInput
{
	/**
	 * A method that prompts the user to enter a line of text.
	 * 
	 * @param sObject The object for which a line is requested.
	 * @return A line of text typed in by the user.
	 */
	public String getLine (String sObject);
	
	/**
	 * A method that prompts the user to enter a passphrase.
	 * 
	 * @return The passphrase that the user entered.
	 */
	public String getPassphrase ();
	
	/**
	 * A method that prompts the user to enter a reason for changing a signature.
	 * 
	 * @param sReason A reason for changing a signature.
	 */
	public void setReason (String sReason);

	/**
	 * A method that prompts the user to enter a reason for changing a signature.
	 * 
	 * @param reason A reason for changing a signature.
	 */
	public void setReason (int reason);
	
	/**
	 * A method that prompts the user to enter the name of the new owner of a key.
	 * 
	 * @param sName The name of the new owner of a key.
	 */
	public void setUserName (String sName);
}
