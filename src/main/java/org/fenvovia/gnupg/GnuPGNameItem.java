/*
 * Wraps a GnuPGName with an integer index; toString shows only the name, so the index travels
 * alongside it unseen.
 */
package org.fenvovia.gnupg;

public class GnuPGNameItem
{
	//
	// ATTRIBUTES
	//

	private GnuPGName _name;
	private int _index;
	
	//
	// CONSTRUCTORS
	//
	
	public GnuPGNameItem (GnuPGName name, int index)
	{
		_name = name;
		_index = index;
	}
	
	//
	// PUBLIC METHODS 
	//
	
	public int getIndex ()
	{
		return _index;
	}
	
	public GnuPGName getName ()
	{
		return _name;
	}
	
	public String toString ()
	{
		return _name.toString();
	}
}
