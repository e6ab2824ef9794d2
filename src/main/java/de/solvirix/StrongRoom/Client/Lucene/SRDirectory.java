/*
 * Lucene Directory that keeps each index file of one role as a database record instead of on disk.
 * Every file operation builds a LuceneStore from the role and the file name and passes it to
 * DBConn. Reading goes through SRIndexInput and writing through SRIndexOutput. Both share one
 * SRCrypto, so file contents are encrypted when stored and decrypted when read.
 */
package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Crypto.IRetrievePublicKeyRingHelper;
import de.solvirix.StrongRoom.Crypto.IRetrieveSecretKeyRingHelper;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.LuceneStore;
import de.solvirix.StrongRoom.DB.Role;

import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

public class SRDirectory extends Directory {
	DBConn db;
	Role role;
	SRCrypto src;
	
	public SRDirectory(DBConn db, Crypto crypto, Role role, IRetrievePublicKeyRingHelper pubHelper, IRetrieveSecretKeyRingHelper secHelper, Object userData) throws IOException {
		// Locking is switched off: the no-lock factory grants every lock, so nothing stops two
		// writers on the same role's index.
		setLockFactory(new SRNoLockFactory());
		
		this.db = db;
		this.role = role;
		
		this.src = new SRCrypto(crypto, role, pubHelper, secHelper, userData);
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public IndexOutput createOutput(String name) throws IOException {
		return new SRIndexOutput(new LuceneStore(role, name), db, src);
	}

	@Override
	public void deleteFile(String name) throws IOException {
		db.remLuceneStore(new LuceneStore(role, name));
	}

	@Override
	public boolean fileExists(String name) throws IOException {
		return db.existsLuceneStore(new LuceneStore(role, name));
	}

	@Override
	public long fileLength(String name) throws IOException {
		return db.sizeLuceneStore(new LuceneStore(role, name));
	}

	@Override
	public long fileModified(String name) throws IOException {
		return db.modifiedLuceneStore(new LuceneStore(role, name));
	}

	@Override
	public String[] listAll() throws IOException {
		return db.listLuceneStores(role);
	}

	@Override
	public IndexInput openInput(String name) throws IOException {
		// Lookup and crypto failures from SRIndexInput are wrapped because openInput may only
		// throw IOException.
		try {
			return new SRIndexInput(new LuceneStore(role, name), db, src);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void touchFile(String name) throws IOException {
		db.touchLuceneStore(new LuceneStore(role, name));
	}
	
	public void clearIndex() {
		db.clearLuceneStore(role);
	}
}
