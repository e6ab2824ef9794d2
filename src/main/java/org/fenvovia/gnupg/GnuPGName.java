package org.fenvovia.gnupg;

import java.util.Vector;

/**
 * A class that represents a user associated with a key.
 */
public class GnuPGName
{
	//
	// ATTRIBUTES
	//

	/**
	 * Without a closing ">", _sEmail is the rest of the text after "<".
	 */
	private String _sEmail;
	private String _sID;
	private String _sReal;
	private Vector<String> _vectorSigs;
	
	//
	// CONSTANTS
	//
	
	private final static String S_DIV_BEGIN_EMAIL = "<";
	private final static String S_DIV_END_EMAIL = ">";
	private final static String S_DIV_INFO = ":";
	
	//
	// CONSTRUCTORS
	//
	
	/**
	 * A constructor.
	 * 
	 * @param sName The name of a user, with an email address enclosed in angle brackets.
	 * @param sID The ID of a user.
	 */
	public GnuPGName (String sName, String sID)
	{
		int i;
		
		// eliminate field separators:
		while ((i = sName.indexOf(S_DIV_INFO)) >= 0)
		{
			// Every colon is removed, because the colon separates fields in the listing format.
			sName = sName.substring(0, i) + sName.substring(i + 1);
		}
		
		// parse the name into real and email names:
		if ((i = sName.indexOf(S_DIV_BEGIN_EMAIL)) >= 0)
		{
			_sReal = sName.substring(0, i).trim();
			int iBeginEmail = i + 1;
			if ((i = sName.indexOf(S_DIV_END_EMAIL, iBeginEmail)) >= 0)
			{
				_sEmail = sName.substring(iBeginEmail, i);
			}
			else
			{
				_sEmail = sName.substring(iBeginEmail);
			}
		}
		else
		{
			// Without "<" the whole text is treated as the email.
			_sReal = "";
			_sEmail = sName;
		}
		_sID = sID;
		// Null until setSignatures receives a non-empty vector.
		_vectorSigs = null;
	}

	/**
	 * A constructor.
	 * 
	 * @param sRealName The real name of a user.
	 * @param sEmailName An email address for a user.
	 * @param sID The ID of a user.
	 */
	public GnuPGName (String sRealName, String sEmailName, String sID)
	{
		_sReal = sRealName;
		_sEmail = sEmailName;
		_sID = sID;
		_vectorSigs = null;
	}
	
	//
	// PUBLIC METHODS
	//
	
	/**
	 * A method that compares this GnuPGName with another.
	 * 
	 * @param name Another GnuPGName.
	 * @return True if this and the other are both tied to the same non-empty email address. 
	 */
	public boolean equals (GnuPGName name)
	{
		// This overloads rather than overrides Object.equals, so collections do not use it. An
		// empty email never matches anything.
		if (_sEmail.length() > 0 && _sEmail.equals(name._sEmail))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A method that returns the email user name of this identification.
	 * 
	 * @return The email user name of this identification.
	 */
	public String getEmailName ()
	{
		return _sEmail;
	}
	
	/**
	 * A method that returns the ID of this identification.
	 * 
	 * @return The ID of this identification.
	 */
	public String getID ()
	{
		return _sID;
	}

	/**
	 * A method that returns the real user name of this identification.
	 * 
	 * @return The real user name of this identification.
	 */
	public String getRealName ()
	{
		return _sReal;
	}
	
	/**
	 * A method that returns the GnuPG signatures appended to this name.
	 * 
	 * @return The GnuPG signatures appended to this name.
	 */
	public Vector<String> getSignatures ()
	{
		return _vectorSigs;
	}
		
	/**
	 * A method that returns true if this GnuPGName has the same id as an existing one.
	 * 
	 * @param name An existing GnuPGName.
	 * @return True if this GnuPGName has the same id as an existing one.
	 */
	public boolean identifies (GnuPGName name)
	{
		// Compares IDs only, unlike equals, which compares emails.
		return _sID.equals(name._sID);
	}
	
	/**
	 * A method that sets the ID of this identification.
	 * 
	 * @param sID The ID of this identification.
	 */
	public void setID (String sID)
	{
		_sID = sID;
	}

	/**
	 * A method that sets the signatures of this UID, unless none are given.
	 * 
	 * @param vectorSigs The signatures of this UID.
	 */
	public void setSignatures (Vector<String> vectorSigs)
	{
		// A null or empty vector keeps the previous signatures.
		if (vectorSigs != null && vectorSigs.size() > 0)
		{
			_vectorSigs = vectorSigs;
		}
	}

	/**
	 * A method that returns a user-readable string representing this identification.
	 * 
	 * @return A user-readable string representing this identification.
	 */
	public String toString ()
	{
		// Shows "Real <email>", or only the email when the real name is empty.
		return _sReal.equals("") ? _sEmail : _sReal + " " + S_DIV_BEGIN_EMAIL + _sEmail + S_DIV_END_EMAIL;
	}
}
