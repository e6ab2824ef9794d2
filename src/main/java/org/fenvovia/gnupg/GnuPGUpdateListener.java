/*
 * No-argument callback that GnuPGUpdateManager.fireUpdate calls on each registered listener.
 */
package org.fenvovia.gnupg;

public interface GnuPGUpdateListener
{
	public void gnupgUpdated ();
}
