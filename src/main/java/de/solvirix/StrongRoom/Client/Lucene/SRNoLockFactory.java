package de.solvirix.StrongRoom.Client.Lucene;

import java.io.IOException;

import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockFactory;

/**
 * Hands out a fresh SRNoLock for any lock name, so Lucene's index locking has no effect.
 */
public class SRNoLockFactory extends LockFactory {
	@Override
	public void clearLock(String lockName) throws IOException {
	}

	@Override
	public Lock makeLock(String lockName) {
		return new SRNoLock();
	}
}
