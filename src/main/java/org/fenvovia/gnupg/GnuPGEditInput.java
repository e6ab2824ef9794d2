package org.fenvovia.gnupg;

/**
 * Feeds a fixed script of lines to an interactive edit session, then answers "quit" to every later
 * prompt.
 */
public class GnuPGEditInput implements GnuPGInput
{
	//
	// ATTRIBUTES
	//
	
	public static String S_QUIT = "quit";

	/**
	 * Each element is returned exactly once, in array order.
	 */
	private String[] _aosArguments;
	private int _index;
	
	//
	// CONSTRUCTORS
	//
		
	/**
	 * A constructor.
	 * 
	 * @param aosArguments The lines to return in turn.
	 */
	public GnuPGEditInput (String[] aosArguments)
	{
		_aosArguments = aosArguments;
		_index = 0;
	}
		
	//
	// PUBLIC METHODS
	//

	/** A method that returns the next argument, or "quit" once all arguments have been returned.
	 * 
	 * @param sObject The object for which a line is requested.
	 * @return The next line of input.
	 */
	public String getLine (String sObject)
	{
		// The index only advances while lines remain, so once the array is used up every further
		// call returns S_QUIT.
		return (_index < _aosArguments.length) ? _aosArguments[_index++] : S_QUIT;
	}

	/**
	 * A method that must return a passphrase.
	 * 
	 * @return null.
	 */
	public String getPassphrase ()
	{
		// This input never supplies a passphrase.
		return null;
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
