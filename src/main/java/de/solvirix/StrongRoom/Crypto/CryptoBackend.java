/*
 * Keeps at most one secret and one public OpenPGP key ring for each key type in two maps, which
 * the protected store methods fill. It uses them to verify and create armored detached signatures
 * and to decrypt and encrypt messages. A secret key is unlocked through an IPassphraseRequest when
 * it has a passphrase; a null passphrase counts as a cancel and makes the operation return null.
 * When a type has no stored ring, signing and encryption can fetch one from a helper for that call
 * only.
 */
package de.solvirix.StrongRoom.Crypto;

import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRPublicKeyNotFoundException;
import de.solvirix.StrongRoom.Exception.SRSecretKeyNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

/**
 * OpenPGP operations on one key ring per key type, built on BouncyCastle. Signatures and messages
 * are armored text.
 */
public class CryptoBackend {
	public enum ECryptoPGP_KeyType {USER_KEY, MASTER_KEY, ROLE_KEY, SIGNING_KEY};

	private IPassphraseRequest ppr;
	/**
	 * Storing a ring again for the same type replaces the earlier one.
	 */
	private Map<ECryptoPGP_KeyType, PGPSecretKeyRing> secretKeyRings = new HashMap<ECryptoPGP_KeyType, PGPSecretKeyRing>();
	private Map<ECryptoPGP_KeyType, PGPPublicKeyRing> publicKeyRings = new HashMap<ECryptoPGP_KeyType, PGPPublicKeyRing>();

	/**
	 * ppr unlocks the secret keys that createSignature uses.
	 */
	public CryptoBackend (IPassphraseRequest ppr) {
		// Used by createSignature and the string-ring decrypt; the key-type decrypt takes its own
		// request instead.
		this.ppr = ppr;
	}

	protected void storeSecretKeyRing (ECryptoPGP_KeyType kt, PGPSecretKeyRing ring) {
		secretKeyRings.put (kt, ring);
	}

	protected void storePublicKeyRing (ECryptoPGP_KeyType kt, PGPPublicKeyRing ring) {
		publicKeyRings.put (kt, ring);
	}

	/**
	 * Upper-case hex in groups of four, for example "0A1B 2C3D ...".
	 */
	public static String formatFPR (byte[] fpr) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fpr.length; i++) {
			// A space goes before each even byte index after the first. For example, bytes 0A 1B
			// 2C 3D 4E give "0A1B 2C3D 4E".
			if (i > 0 && i % 2 == 0) {
				sb.append (' ');
			}
			// The mask makes the byte an int from 0 to 255, so byte -1 prints as "FF".
			sb.append (String.format ("%02X", fpr[i] & 0xff));
		}
		return sb.toString();
	}

	public static String getBouncyCastleVersion () {
		return new BouncyCastleProvider().getInfo();
	}

	/**
	 * True only if the armored detached signature verifies over data with pubKey.
	 */
	public boolean verifySignature (byte[] data, byte[] signature, PGPPublicKey pubKey) {
		try {
			// Any parse or verify failure counts as a bad signature, and so does a null or empty
			// signature.
			return verify (data, readSignature (signature), pubKey);
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * True only if the signature verifies with the stored key of that type (USER_KEY: the public
	 * part of the secret ring).
	 */
	public boolean verifySignature (byte[] data, byte[] signature, ECryptoPGP_KeyType kt) {
		try {
			PGPSignature sig = readSignature (signature);
			if (sig == null) {
				return false;
			}
			PGPPublicKey key = null;
			// A stored public ring takes precedence. If it lacks the signature's key ID, the key
			// stays null and the result is false, and the secret ring is not tried.
			if (publicKeyRings.get (kt) != null) {
				key = publicKeyRings.get (kt).getPublicKey (sig.getKeyID());
			}
			else if (secretKeyRings.get (kt) != null && secretKeyRings.get (kt).getSecretKey (sig.getKeyID()) != null) {
				key = secretKeyRings.get (kt).getSecretKey (sig.getKeyID()).getPublicKey();
			}
			return verify (data, sig, key);
		}
		catch (Exception e) {
			return false;
		}
	}

	private static boolean verify (byte[] data, PGPSignature sig, PGPPublicKey pubKey) throws PGPException, SignatureException {
		if (sig == null || pubKey == null) {
			return false;
		}
		sig.init (new BcPGPContentVerifierBuilderProvider(), pubKey);
		sig.update (data);
		return sig.verify();
	}

	/**
	 * The next OpenPGP object of the stream, taken out of compressed data.
	 */
	private static Object nextObject (InputStream in) throws IOException, PGPException {
		// Only one layer of compression is unwrapped.
		Object o = new PGPObjectFactory (in, new BcKeyFingerprintCalculator()).nextObject();
		if (o instanceof PGPCompressedData) {
			o = new PGPObjectFactory (((PGPCompressedData) o).getDataStream(), new BcKeyFingerprintCalculator()).nextObject();
		}
		return o;
	}

	private PGPSignature readSignature (byte[] signature) throws IOException, PGPException {
		if (signature == null || signature.length == 0) {
			return null;
		}
		// The decoder stream accepts both armored and binary input.
		Object o = nextObject (PGPUtil.getDecoderStream (new ByteArrayInputStream (signature)));
		if (o instanceof PGPSignatureList && ((PGPSignatureList) o).size() > 0) {
			// Only the first signature of the list is checked.
			return ((PGPSignatureList) o).get (0);
		}
		return null;
	}

	/**
	 * Unlocks a secret key, asking ppr when it has a passphrase. Null when the user cancels; a wrong
	 * passphrase clears the request's remembered input.
	 */
	private PGPPrivateKey extractPrivateKey (PGPSecretKey key, PGPPublicKey shownKey, IPassphraseRequest ppr, boolean userMustConfirm, String purpose, Object userData) throws SRGenericCryptoEngineException {
		try {
			// A key stored without protection opens without asking the user.
			if (key.getKeyEncryptionAlgorithm() == SymmetricKeyAlgorithmTags.NULL) {
				return key.extractPrivateKey (null);
			}
			// Without a request object the key cannot be unlocked, and that is treated like a
			// cancel.
			if (ppr == null) {
				return null;
			}
			String pass = ppr.getPassphrase (purpose, userMustConfirm, shownKey, userData);
			if (pass == null) {
				return null;
			}
			return key.extractPrivateKey (new BcPBESecretKeyDecryptorBuilder (new BcPGPDigestCalculatorProvider()).build (pass.toCharArray()));
		}
		catch (PGPException e) {
			// Runs before the exception is raised, so a wrong remembered passphrase is not used
			// again on the next try.
			ppr.clearInput();
			throw new SRGenericCryptoEngineException ("Unlocking the secret key failed (wrong passphrase?): " + e.getMessage());
		}
	}

	/**
	 * An armored detached signature over data with the secret key of that type; null when the user
	 * cancels.
	 */
	public byte[] createSignature (ECryptoPGP_KeyType kt, byte[] data, IRetrieveSecretKeyRingHelper h, Object userData) throws SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		PGPSecretKeyRing ring = secretKeyRings.get (kt);
		// A ring from the helper is used for this call only and is not stored.
		if (ring == null && h != null) {
			ring = h.getSecretKeyRing (kt, userData);
		}
		if (ring == null) {
			throw new SRSecretKeyNotFoundException ("No secret key for " + kt.name() + ".");
		}

		// The ring's primary key signs.
		PGPSecretKey key = ring.getSecretKey();
		PGPPrivateKey priv = extractPrivateKey (key, key.getPublicKey(), ppr, true, "Sign with key", userData);
		if (priv == null) {
			return null;
		}

		try {
			// A SHA-256 signature over the bytes as a binary document, made with the key's own
			// public-key algorithm.
			PGPSignatureGenerator gen = new PGPSignatureGenerator (new BcPGPContentSignerBuilder (key.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
			gen.init (PGPSignature.BINARY_DOCUMENT, priv);
			gen.update (data);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ArmoredOutputStream aos = new ArmoredOutputStream (bos);
			gen.generate().encode (aos);
			// Closing writes the armor trailer, so the bytes are complete only after this.
			aos.close();
			return bos.toByteArray();
		}
		catch (Exception e) {
			throw new SRGenericCryptoEngineException ("Signing failed: " + e.getMessage());
		}
	}

	/**
	 * The plain bytes of a PGP message for the stored secret key of that type; null when the user
	 * cancels. A remembered passphrase is reused.
	 */
	public byte[] decrypt (ECryptoPGP_KeyType kt, byte[] data, IPassphraseRequest ppr, IRunnable ira, Object userData) throws SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		PGPSecretKeyRing ring = secretKeyRings.get (kt);
		if (ring == null) {
			throw new SRSecretKeyNotFoundException ("No secret key for " + kt.name() + ".");
		}
		// Unlike the other decrypt overloads, this one uses the passphrase request given in the
		// call.
		return decrypt (ring, data, ppr, userData);
	}

	/**
	 * The same with the armored secret key ring given as text (a role key).
	 */
	public byte[] decrypt (String secretKeyRing, byte[] data, Object userData) throws SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		PGPSecretKeyRing ring;
		try {
			// The armored text is turned into bytes with the platform charset, and any parse
			// failure is reported as a missing key.
			ring = new PGPSecretKeyRing (PGPUtil.getDecoderStream (new ByteArrayInputStream (secretKeyRing.getBytes())), new BcKeyFingerprintCalculator());
		}
		catch (Exception e) {
			throw new SRSecretKeyNotFoundException ("Error reading secret key: " + e.getMessage());
		}
		return decrypt (ring, data, ppr, userData);
	}

	private byte[] decrypt (PGPSecretKeyRing ring, byte[] data, IPassphraseRequest ppr, Object userData) throws SRGenericCryptoEngineException {
		try {
			PGPObjectFactory f = new PGPObjectFactory (PGPUtil.getDecoderStream (new ByteArrayInputStream (data)), new BcKeyFingerprintCalculator());
			Object o = f.nextObject();
			// If the first object is not the encrypted-data list, one more is read, for example to
			// skip a leading marker packet.
			if (! (o instanceof PGPEncryptedDataList)) {
				o = f.nextObject();
			}
			if (! (o instanceof PGPEncryptedDataList)) {
				throw new SRGenericCryptoEngineException ("No encrypted data found.");
			}

			// The first public-key packet whose key ID is in the ring decrypts the message; any
			// other packets are skipped.
			for (Iterator<?> it = ((PGPEncryptedDataList) o).getEncryptedDataObjects(); it.hasNext();) {
				Object ed = it.next();
				if (! (ed instanceof PGPPublicKeyEncryptedData)) {
					continue;
				}
				PGPPublicKeyEncryptedData pked = (PGPPublicKeyEncryptedData) ed;
				PGPSecretKey key = ring.getSecretKey (pked.getKeyID());
				if (key == null) {
					continue;
				}

				// The prompt shows the ring's primary public key even when a subkey decrypts.
				PGPPrivateKey priv = extractPrivateKey (key, ring.getPublicKey(), ppr, false, "Decrypt with key", userData);
				if (priv == null) {
					return null;
				}

				Object m = nextObject (pked.getDataStream (new BcPublicKeyDataDecryptorFactory (priv)));
				if (! (m instanceof PGPLiteralData)) {
					throw new SRGenericCryptoEngineException ("The message holds no data.");
				}

				// The literal data is read in full first, because the integrity check can run only
				// after the whole stream has been consumed.
				byte[] plain = ((PGPLiteralData) m).getInputStream().readAllBytes();
				if (pked.isIntegrityProtected() && ! pked.verify()) {
					throw new SRGenericCryptoEngineException ("The message failed its integrity check.");
				}
				return plain;
			}
			// Reached when no packet names a key of this ring.
			throw new SRGenericCryptoEngineException ("The message is not encrypted to this key.");
		}
		catch (IOException e) {
			throw new SRGenericCryptoEngineException ("Decryption failed: " + e.getMessage());
		}
		catch (PGPException e) {
			throw new SRGenericCryptoEngineException ("Decryption failed: " + e.getMessage());
		}
	}

	/**
	 * One armored, integrity-protected message that the encryption key of each type can open.
	 */
	public byte[] encrypt (ECryptoPGP_KeyType[] types, byte[] data, IRetrievePublicKeyRingHelper h, Object userData) throws SRPublicKeyNotFoundException, SRGenericCryptoEngineException {
		// AES-256 with an integrity packet, and a fresh SecureRandom for each message.
		PGPEncryptedDataGenerator gen = new PGPEncryptedDataGenerator (
				new BcPGPDataEncryptorBuilder (PGPEncryptedData.AES_256).setWithIntegrityPacket (true).setSecureRandom (new SecureRandom()));

		for (ECryptoPGP_KeyType kt : types) {
			Iterator<?> keys = null;
			// The lookup order for a type is its stored public ring, then the public keys of its
			// stored secret ring, then the helper.
			if (publicKeyRings.get (kt) != null) {
				keys = publicKeyRings.get (kt).getPublicKeys();
			}
			else if (secretKeyRings.get (kt) != null) {
				keys = secretKeyRings.get (kt).getPublicKeys();
			}
			else if (h != null && h.getPublicKeyRing (kt, userData) != null) {
				keys = h.getPublicKeyRing (kt, userData).getPublicKeys();
			}
			if (keys == null) {
				throw new SRPublicKeyNotFoundException ("No public key for " + kt.name() + ".");
			}

			// a subkey for encryption is preferred to the primary key
			PGPPublicKey encKey = null;
			// Takes the last encryption-capable subkey, or the primary key when it is the only one
			// able to encrypt. For example, a primary that can encrypt followed by one encryption
			// subkey gives the subkey.
			while (keys.hasNext()) {
				PGPPublicKey k = (PGPPublicKey) keys.next();
				if (k.isEncryptionKey() && (encKey == null || ! k.isMasterKey())) {
					encKey = k;
				}
			}
			if (encKey == null) {
				throw new SRPublicKeyNotFoundException ("No encryption key for " + kt.name() + ".");
			}
			// Each type adds one recipient, so the holder of any of the chosen keys can open the
			// message.
			gen.addMethod (new BcPublicKeyKeyEncryptionMethodGenerator (encKey));
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ArmoredOutputStream aos = new ArmoredOutputStream (bos);
			// The buffer makes the encrypted packet stream out in partial-length chunks.
			OutputStream enc = gen.open (aos, new byte[4096]);
			OutputStream lit = new PGPLiteralDataGenerator().open (enc, PGPLiteralData.BINARY, "", data.length, new Date());
			lit.write (data);
			// The layers close from the inside out, so the literal packet, the integrity packet
			// and the armor trailer are all written before the bytes are taken.
			lit.close();
			enc.close();
			aos.close();
			return bos.toByteArray();
		}
		catch (Exception e) {
			throw new SRGenericCryptoEngineException ("Encryption failed: " + e.getMessage());
		}
	}
}
