package org.fenvovia.gnupg;

import java.util.Comparator;

/**
 * Orders users by the real name of their first name; each user must hold at least one name.
 */
public class GnuPGComparator implements Comparator<GnuPGUser>
{
	/**
	 * A method that compares users by the real names of their first names, ignoring case.
	 * 
	 * @return A negative number, zero or a positive number as the first user sorts before, with or after the second.
	 */
	public int compare (GnuPGUser u1, GnuPGUser u2)
	{
		// A user with no names throws here, and a name built without a real name sorts as the
		// empty string.
		return u1.get(0).getRealName().compareToIgnoreCase(u2.get(0).getRealName());
	}
}
