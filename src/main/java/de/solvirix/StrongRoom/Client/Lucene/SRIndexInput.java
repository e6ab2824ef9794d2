package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.LuceneStore;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRSecretKeyNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.lucene.store.IndexInput;

/**
 * Reads a whole stored file into memory at open time, decrypting it once.
 */
public class SRIndexInput extends IndexInput {
	ByteArrayInputStream is;
	byte[] ba;
	/**
	 * len comes from the stored size, not the decrypted array length; pos follows reads and seeks.
	 */
	int pos, len;
	LuceneStore file;
	DBConn db;
	SRCrypto src;
	
	public SRIndexInput(LuceneStore file, DBConn db, SRCrypto src) throws FileNotFoundException, SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		this.file = file;
		this.db = db;
		this.src = src;
		
		this.pos = 0;
		
		ba = src.decryptInput(db.getLuceneStoreContent(file));
		
		// A null from decryption is reported as a missing file.
		if (ba == null) throw new FileNotFoundException(file.toString()); 
		
		this.is = new ByteArrayInputStream(ba);
		
		// The stored size is narrowed to int, so files over 2 GB cannot be addressed.
		this.len = (int)db.getLuceneStoreSize(file);
		
		System.err.println("opening: " + file.getName() + "(" + is.available() + "/" + len + "/" + db.getLuceneStoreSize(file) + ")");
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public long getFilePointer() {
		return pos;
	}

	@Override
	public long length() {
		return len;
	}

	@Override
	public byte readByte() throws IOException {
		// At end of stream read() gives -1, which is returned as the byte 0xFF.
		pos++;
		return (byte)is.read();
	}

	@Override
	public void readBytes(byte[] b, int offset, int len) throws IOException {
		is.read(b, offset, len);
		pos += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		// the stream is never marked, so reset() goes back to the start
		is.reset();
		// Skips from the start, so seeking to 10 reads byte 10 next.
		is.skip(pos);
		this.pos = (int)pos;
	}

	/**
	 * A clone reads the same bytes through a stream of its own, from the same position.
	 */
	@Override
	public Object clone() {
		SRIndexInput clone = (SRIndexInput)super.clone();
		clone.is = new ByteArrayInputStream(ba);
		clone.is.skip(pos);
		return clone;
	}
}
