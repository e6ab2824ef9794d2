/*
 * Collects a Lucene index file in memory and stores it encrypted in the database. Bytes are
 * buffered in os, with pos as the write position. seek may move pos back, and the next write then
 * rebuilds the buffer with the bytes at pos replaced. flush and close both encrypt the whole
 * buffer and store it together with its unencrypted size, which SRIndexInput later reports as the
 * file length.
 */
package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.LuceneStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.lucene.store.IndexOutput;

public class SRIndexOutput extends IndexOutput {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	int pos = 0;
	LuceneStore file;
	DBConn db;
	SRCrypto src;
	
	public SRIndexOutput(LuceneStore file, DBConn db, SRCrypto src) {
		this.file = file;
		this.db = db;
		this.src = src;
	}

	@Override
	public void close() throws IOException {
		try {
			System.err.println(file.getName() + ".close(" + os.size() + ")");

			db.setLuceneStoreContent(file, src.encryptOutput(os.toByteArray()), os.size());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			db.setLuceneStoreContent(file, src.encryptOutput(os.toByteArray()), os.size());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public long getFilePointer() {
		System.err.println(file.getName() + ".getFilePointer() = " + pos);

		return pos;
	}

	@Override
	public long length() throws IOException {
		System.err.println(file.getName() + ".length() = " + os.size());

		return os.size();
	}

	@Override
	public void seek(long pos) throws IOException {
		System.err.println(file.getName() + ".seek(" + pos + ")");

		this.pos = (int)pos;
	}

	@Override
	public void writeByte(byte b) throws IOException {
		// Example: with 10 bytes buffered and pos 4, the buffer becomes bytes 0-3, then b, then
		// bytes 5-9, so its size stays 10.
		if (pos < os.size()) {
			// overwrite inside the already written data
			byte[] ba = os.toByteArray();
			
			os = new ByteArrayOutputStream();
			
			os.write(ba, 0, pos);
			os.write(b);
			os.write(ba, pos + 1, ba.length - pos - 1);
			
			System.err.println(">*<");
		} else {
			os.write(b);
		}
		
		pos++;
		
		System.err.println(file.getName() + ".writeByte(" + Integer.toHexString(b) + "): " + pos);
	}

	@Override
	public void writeBytes(byte[] b, int offset, int len) throws IOException {
		if (pos < os.size()) {
			// overwrite inside the already written data
			byte[] ba = os.toByteArray();
			
			os = new ByteArrayOutputStream();
			
			os.write(ba, 0, pos);
			os.write(b, offset, len);
			// The old tail is copied only when the new bytes end inside the old data. Writing 6
			// bytes at pos 8 of a 10-byte buffer yields 14 bytes with no tail.
			if (pos + len < ba.length) {
				os.write(ba, pos + len, ba.length - pos - len);
			}
			
			System.err.println(">*<");
		} else {
			os.write(b, offset, len);
		}
		
		pos += len;
		
		System.err.println(file.getName() + ".writeBytes(" + offset + "," + len + "): " + pos);
	}
}
