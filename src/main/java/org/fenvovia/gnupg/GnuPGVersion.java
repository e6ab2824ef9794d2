package org.fenvovia.gnupg;

/**
 * Version string and home directory of the GnuPG system, as "gpg --version" prints them.
 */
public class GnuPGVersion
{
	//
	// ATTRIBUTES
	//

	private String _sVersion = null;
	/**
	 * Both fields stay null until set.
	 */
	private String _sHome = null;

	//
	// PUBLIC METHODS
	//

	public String getVersionString ()
	{
		return _sVersion;
	}

	/**
	 * Stored as given, without parsing or checks.
	 */
	public void setVersionString (String sVersion)
	{
		_sVersion = sVersion;
	}

	public String getHomeDirectory ()
	{
		return _sHome;
	}

	public void setHomeDirectory (String sHome)
	{
		_sHome = sHome;
	}
}
