/*
 * Pairs a string with an integer code; both are fixed once constructed.
 */
package org.fenvovia.gnupg;

class GnuPGCode
{
	//
	// ATTRIBUTES
	//
	
	public final String s;
	public final int iCode;
	
	//
	// CONSTRUCTORS
	//
	
	public GnuPGCode (String s, int iCode)
	{
		this.s = s;
		this.iCode = iCode;
	}
}
