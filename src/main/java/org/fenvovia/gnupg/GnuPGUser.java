package org.fenvovia.gnupg;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class that represents a user with identifying names and keys.
 */
public class GnuPGUser extends LinkedList<GnuPGName>
{
	//
	// ATTRIBUTES
	//
	
	/** A serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The index of the name that identifies this user. */
	private int _iIdentifying;
	
	/** The primary key of this user. */
	private GnuPGKey _keyPrimary;
	
	/** A list of subkeys of this user. */
	private LinkedList<GnuPGKey> _loSubkeys;
	
	/** True if signature information has been requested for this user. */
	private boolean _isSignatureChecked;
	
	/** The other half of a secret key from the this half of a public key, or vice versa. */
	private GnuPGUser _userPair;
	
	/** The trust level of the key of this user. */
	private int _iTrust;
	
	/** The validity level of identifying information associated with this user. */
	private int _iValidity;

	//
	// CONSTANTS
	//
	
	/** A trust level indicating that the trust of a key is unknown. */
	private static final char CASE_TRUST_UNKNOWN1 = 'o';

	/** A trust level indicating that a key is invalid. */
	private static final char CASE_TRUST_INVALID = 'i';

	/** A trust level indicating that a key is disabled. */
	private static final char CASE_TRUST_DISABLED = 'd';
	
	/** A trust level indicating that a key is revoked. */
	private static final char CASE_TRUST_REVOKED = 'r';
	
	/** A trust level indicating that a key is expired. */
	private static final char CASE_TRUST_EXPIRED = 'e';
	
	/** A trust level indicating that the trust of a key is unknown. */
	private static final char CASE_TRUST_UNKNOWN2 = '-';
	
	/** A trust level indicating that the trust level is undefined. */
	private static final char CASE_TRUST_UNDEFINED = 'q';
	
	/** A trust level indicating that a key is untrusted. */
	private static final char CASE_TRUST_NEVER = 'n';
	
	/** A trust level indicating that a key is marginally trusted. */
	private static final char CASE_TRUST_MARGINAL = 'm';
	
	/** A trust level indicating that a key is fully trusted. */
	private static final char CASE_TRUST_FULL = 'f';
	
	/** A trust level indicating that a key is ultimately trusted. */
	private static final char CASE_TRUST_ULTIMATE = 'u';
	
	//
	// CONSTRUCTORS
	//

	/**
	 * A user with identifying names and keys.
	 * 
	 * @param sValidity A code indicating the validity level of identifying information associated with this user.
	 * @param sTrust A code indicating the trust level of this user's key.
	 */
	public GnuPGUser (String sValidity, String sTrust)
	{
		_keyPrimary = null;
		_userPair = null;
		// A missing code defaults to ultimate trust.
		_iTrust = (sTrust == null) ? GnuPG.TRUST_ULTIMATE : getIntValue(sTrust.charAt(0));
		_iValidity = (sValidity == null) ? GnuPG.TRUST_ULTIMATE : getIntValue(sValidity.charAt(0));
		_loSubkeys = new LinkedList<GnuPGKey>();
		_isSignatureChecked = false;
	}
	
	//
	// PUBLIC METHODS
	//

	public void addName (GnuPGName name)
	{
		this.add(name);
	}
	
	public void addSubkey (GnuPGKey key)
	{
		_loSubkeys.add(key);
	}

	/**
	 * Overloads rather than overrides Object.equals; both users need a primary key with a
	 * fingerprint.
	 */
	public boolean equals (GnuPGUser user)
	{
		return getPrimaryKey().getFingerprint().equals(user.getPrimaryKey().getFingerprint());
	}
	
	public GnuPGPhoto getFirstPhoto ()
	{
		GnuPGPhoto photo = null;
		for (Iterator<GnuPGName> iterator = iterator(); iterator.hasNext();)
		{
			GnuPGName name = iterator.next();
			// Matches the exact class only, so subclasses of GnuPGPhoto are not counted.
			if (name.getClass() == GnuPGPhoto.class)
			{
				photo = (GnuPGPhoto)name;
				break;
			}
		}
		return photo;
	}
	
	public GnuPGName getIdentifyingName ()
	{
		// Valid only after identifies(GnuPGName) has found a match; it is unset or -1 otherwise,
		// which makes get throw.
		return get(_iIdentifying);
	}
	
	public GnuPGUser getPair ()
	{
		return _userPair;
	}
	
	public List<GnuPGPhoto> getPhotos ()
	{
		List<GnuPGPhoto> list = new LinkedList<GnuPGPhoto>();
		for (Iterator<GnuPGName> iterator = iterator(); iterator.hasNext();)
		{
			GnuPGName name = iterator.next();
			if (name.getClass() == GnuPGPhoto.class)
			{
				list.add((GnuPGPhoto)name);
			}
		}
		return list;
	}
	
	public GnuPGKey getPrimaryKey ()
	{
		return _keyPrimary;
	}
	
	public LinkedList<GnuPGKey>  getSubkeys ()
	{
		return _loSubkeys;
	}

	public int getTrust ()
	{
		return _iTrust;
	}
	
	/**
	 * A method that returns the validity level of this user.
	 * 
	 * @return The validity level of this user.
	 */
	public int getValidity ()
	{
		return _iValidity;
	}
	
	public boolean identifies (GnuPGName name)
	{
		boolean isIdentified;

		// clear the index of the name that identifies this user:
		_iIdentifying = -1;

		// for each name of this user:
		for (int i = 0; i < size(); i++)
		{
			// if this name equals the specified name, set the index of the name that identifies this user and stop:
			if (get(i).equals(name))
			{
				_iIdentifying = i;
				break;
			}
		}

		// if one of the names of this user identifies this user, return true:
		isIdentified = (_iIdentifying >= 0) ? true : false;
		
		return isIdentified;
	}

	public boolean identifies (GnuPGUser user)
	{
		boolean isIdentified = false;

		// for each name of this user:
		for (int i = 0; i < size(); i++)
		{
			// if one of the identifying names of the specified user identifies this user, return true:
			if (user.identifies(get(i)))
			{
				isIdentified = true;
				break;
			}
		}
		
		return isIdentified;
	}

	public boolean isSignatureChecked ()
	{
		return _isSignatureChecked;
	}
	
	public boolean probablyEquals (GnuPGUser user)
	{
		// A weaker match than equals, because key IDs are shorter than fingerprints.
		return getPrimaryKey().getID().equals(user.getPrimaryKey().getID());
	}

	public void setPair (GnuPGUser user)
	{
		_userPair = user;
		// Links both ways, so each user points to the other.
		user._userPair = this;
	}
	
	public void setPrimaryKey (GnuPGKey key)
	{
		_keyPrimary = key;
	}
	
	public void setSignatureChecked (boolean isSignatureChecked)
	{
		_isSignatureChecked = isSignatureChecked;
	}
	
	/**
	 * A method that sets the validity level of this user.
	 * 
	 * @param iValidity The validity level of this user.
	 */
	public void setValidity (int iValidity)
	{
		_iValidity = iValidity;
	}

	public String toString ()
	{
		return get(0).toString();
	}
	
	/**
	 * Maps listing codes to the TRUST_ values of GnuPG; 'o', '-', 'q' and any unknown code all give
	 * TRUST_UNDEFINED.
	 */
	private int getIntValue (char c)
	{
		int iValue = 0;
		
		switch (c)
		{
			case CASE_TRUST_DISABLED:
				iValue = GnuPG.TRUST_DISABLED;
				break;
			
			case CASE_TRUST_EXPIRED:
				iValue = GnuPG.TRUST_EXPIRED;
				break;
				
			case CASE_TRUST_FULL:
				iValue = GnuPG.TRUST_FULL;
				break;
				
			case CASE_TRUST_INVALID:
				iValue = GnuPG.TRUST_INVALID;
				break;
				
			case CASE_TRUST_MARGINAL:
				iValue = GnuPG.TRUST_MARGINAL;
				break;
				
			case CASE_TRUST_NEVER:
				iValue = GnuPG.TRUST_NEVER;
				break;
				
			case CASE_TRUST_REVOKED:
				iValue = GnuPG.TRUST_REVOKED;
				break;
				
			case CASE_TRUST_ULTIMATE:
				iValue = GnuPG.TRUST_ULTIMATE;
				break;
				
			default:
				iValue = GnuPG.TRUST_UNDEFINED;
				break;
		}

		return iValue;
	}
}
