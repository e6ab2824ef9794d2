package org.fenvovia.gnupg;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class for registering for and reporting changes in the GnuPG list of keys.
 */
class GnuPGUpdateManager
{
	//
	// ATTRIBUTES
	//

	private List<GnuPGUpdateListener> _loListeners;
	
	//
	// CONSTRUCTORS
	//
	
	public GnuPGUpdateManager ()
	{
		_loListeners = new LinkedList<GnuPGUpdateListener>();
	}

	//
	// PUBLIC METHODS
	//

	public synchronized void addListener (GnuPGUpdateListener listener)
	{
		_loListeners.add(listener);
	}

	/**
	 * Listeners are called while the lock is held, in registration order.
	 */
	public synchronized void fireUpdate ()
	{
		if (_loListeners != null)
		{
			for (Iterator<GnuPGUpdateListener> iterator = _loListeners.iterator(); iterator.hasNext();)
			{
				GnuPGUpdateListener listener = iterator.next();
				listener.gnupgUpdated();
			}
		}
	}
}
