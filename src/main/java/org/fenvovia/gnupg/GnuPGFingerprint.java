package org.fenvovia.gnupg;

/**
 * Holds a fingerprint as a hex string and formats it in groups of four for display.
 */
public class GnuPGFingerprint
{
	//
	// ATTRIBUTES
	//
	
	private String _sHex;
	
	//
	// CONSTANTS
	//

	private static final int INTERVAL_FINGERPRINT = 4;
	
	//
	// CONSTRUCTORS
	//
	
	/**
	 * A constructor.
	 * 
	 * @param sHex A string of hexadecimal characters that specifies a fingerprint.
	 */
	public GnuPGFingerprint (String sHex)
	{
	    _sHex = sHex;
	}
	
	//
	// PUBLIC METHODS
	//


	
	/**
	 * A method that returns the string of hexadecimal characters that specifies this fingerprint.
	 * 
	 * @return The string of hexadecimal characters that specifies this fingerprint.
	 */
	public String getHexString ()
	{
		return _sHex;
	}
	
	/**
	 * A method that returns this fingerprint for printing.
	 * 
	 * @return This fingerprint for printing.
	 */
	public String toString ()
	{
		return toString(_sHex);
	}
	
	/**
	 * A method that inserts a space between every four characters in a hexadecimal fingerprint.
	 * 
	 * @param sHex A hexadecimal fingerprint.
	 * @return The fingerprint with a space between every four characters.
	 */
	public static String toString (String sHex)
	{
		// Spaces are inserted into the buffer while walking it, so the length grows inside the
		// loop. For example "ABCD1234" becomes "ABCD 1234", and no space follows the last group.
		StringBuffer sBuf = new StringBuffer(sHex);
		int j = 0;
		for(int i = 0; i < sBuf.length(); i++)
		{
			// The counter reaches the interval on the fifth character of each group, which is
			// where the space goes; after the insert, i points at the space itself.
			if(j++ >= INTERVAL_FINGERPRINT)
			{
				sBuf.insert(i, ' ');
				j = 0;
			}
		}
		
		return sBuf.toString();
	}
	
	/**
	 * A method that sets the string of hexadecimal characters that specifies this fingerprint.
	 * 
	 * @param sHex A string of hexadecimal characters that specifies this fingerprint.
	 */
	public void setHexString (String sHex)
	{
		_sHex = sHex;
	}
}
