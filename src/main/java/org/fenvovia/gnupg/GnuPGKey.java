package org.fenvovia.gnupg;

import java.util.Date;

/**
 * A class that represents a GnuPG encryption key.
 */
public class GnuPGKey
{
	//
	// ATTRIBUTES
	//
	
	private int _algorithm;
	/**
	 * Created from colon-separated listing fields; the dates arrive as seconds since the epoch.
	 */
	private Date _dateCreation;
	private Date _dateExpiration;
	private String _sFingerprint;
	private String _sID;
	private int _type;
	private int _length;
	
	// index of the Key Id in fingerprint
	public static final int INDEX_OF_ID_IN_FINGERPRINT = 24;
		
	//
	// CONSTRUCTOR
	//
	
	/**
	 * A constructor.
	 * 
	 * @param itType The type of this key.
	 * @param sLength The size in bits of this key.
	 * @param sAlgorithm An integer coding a string for the algorithm of this key.
	 * @param sID The key id of this key.
	 * @param sDateCreation The date that this key was created.
	 * @param sDateExpiration The date that this key expires (the empty string if this key does not expire).
	 */
	public GnuPGKey (Integer itType, String sLength, String sAlgorithm, String sID, String sDateCreation, String sDateExpiration)
	{
		// set variables from arguments:
		_type = itType;
		// Integer.decode also accepts "0x" and "#" prefixes; non-numeric text throws
		// NumberFormatException.
		_length = Integer.decode(sLength).intValue();
		_algorithm = Integer.decode(sAlgorithm).intValue();
		_sID = sID;
		// The seconds are decoded as long, so dates after January 2038 fit, and the conversion to
		// milliseconds does not overflow.
		_dateCreation = new Date(Long.decode(sDateCreation).longValue() * 1000);
		// An empty field means the key never expires and is stored as null; a null argument throws
		// here.
		if (sDateExpiration.equals(""))
		{
			_dateExpiration = null;
		}
		else
		{
			_dateExpiration = new Date(Long.decode(sDateExpiration).longValue() * 1000);
		}
	}
		
	//
	// PUBLIC METHODS
	//

	/**
	 * A method that returns the date that this key was created.
	 * 
	 * @return The date that this key was created.
	 */
	public Date getCreationDate ()
	{
		return _dateCreation;
	}
	
	/**
	 * A method that returns the date that this key expires.
	 * 
	 * @return The date that this key expires, or null if it does not expire.
	 */
	public Date getExpirationDate ()
	{
		return _dateExpiration;
	}
	
	/**
	 * A method that returns the key id of this key.
	 * 
	 * @return The key id of this key.
	 */
	public String getID ()
	{
		return _sID;
	}
	
	/**
	 * A method that returns the fingerprint of this key.
	 * 
	 * @return The fingerprint of this key.
	 */
	public String getFingerprint ()
	{
		return _sFingerprint;
	}

	/**
	 * A method that returns the type of this key.
	 * 
	 * @return The type of this key.
	 */
	public int getType ()
	{
		return _type;
	}

	/**
	 * A method that returns the size in bits of this key.
	 * 
	 * @return The size in bits of this key.
	 */
	public int getLength ()
	{
		return _length;
	}

	/**
	 * A method that returns the algorithm of this key.
	 * 
	 * @return The algorithm of this key.
	 */
	public int getAlgorithm ()
	{
		return _algorithm;
	}

	/**
	 * A method that changes the fingerprint of this key.
	 */
	public void setFingerprint (String sFingerprint)
	{
		_sFingerprint = sFingerprint;
	}
	
	/**
	 * A method that returns the ID of this key for printing.
	 * 
	 * @return The ID of this key for printing.
	 */
	public String toString ()
	{
		return getID();
	}
}
