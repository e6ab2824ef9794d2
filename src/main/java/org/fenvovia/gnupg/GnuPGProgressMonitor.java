/*
 * Declares one callback, makeProgress, that takes no arguments and returns nothing.
 */
package org.fenvovia.gnupg;

public interface GnuPGProgressMonitor
{
	public void makeProgress ();
}
