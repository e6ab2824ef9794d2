package de.solvirix.StrongRoom.Client.Lucene;

import java.io.IOException;

import org.apache.lucene.store.Lock;

/**
 * A lock that is never held: obtain always succeeds, isLocked is always false and release does
 * nothing.
 */
public class SRNoLock extends Lock {
	@Override
	public boolean isLocked() throws IOException {
		return false;
	}

	@Override
	public boolean obtain() throws IOException {
		return true;
	}

	@Override
	public void release() throws IOException {
	}
}
