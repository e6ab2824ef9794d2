/*
 * Sets up the client's PGP keys, checks stored signing data and signs or encrypts database rows.
 * The constructor loads the user's secret key ring from GnuPG or the configuration, checks its
 * fingerprint against the configured one and stores it as USER_KEY. It then loads the master
 * public key, checks its fingerprint, stores it as MASTER_KEY and can verify the configuration
 * signature. verifySigningKey compares the database signing key with the signing configuration by
 * serial number. The row helpers sign and verify the same "<|a|b|>" text with carriage returns
 * removed, and encrypt row data as UTF-8.
 */
package de.solvirix.StrongRoom.Client;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Config.SigningConf;
import de.solvirix.StrongRoom.Crypto.CryptoBackend;
import de.solvirix.StrongRoom.Crypto.IPassphraseRequest;
import de.solvirix.StrongRoom.Crypto.IRetrievePublicKeyRingHelper;
import de.solvirix.StrongRoom.Crypto.IRetrieveSecretKeyRingHelper;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.IEncryptedRow;
import de.solvirix.StrongRoom.DB.ISignedRow;
import de.solvirix.StrongRoom.DB.PublicKey;
import de.solvirix.StrongRoom.DB.SigningKey;
import de.solvirix.StrongRoom.Exception.SRBadConfigSignatureException;
import de.solvirix.StrongRoom.Exception.SRBadSigningSignatureException;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoModelException;
import de.solvirix.StrongRoom.Exception.SRMasterKeyNotFoundException;
import de.solvirix.StrongRoom.Exception.SRPublicKeyNotFoundException;
import de.solvirix.StrongRoom.Exception.SRSecretKeyNotFoundException;
import de.solvirix.StrongRoom.Exception.SRSigningKeyBrokenException;
import de.solvirix.StrongRoom.Exception.SRSigningKeyMismatchException;
import de.solvirix.StrongRoom.Exception.SRSigningKeyNotConfirmedException;
import de.solvirix.StrongRoom.Exception.SRSigningSerialException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.fenvovia.gnupg.GnuPG;

public class Crypto extends CryptoBackend {

	public Crypto (BaseConf conf, boolean verifySignature, IPassphraseRequest ppr) throws SRGenericCryptoModelException {
		super (ppr);

		String secretKey = null;
		// The fingerprint is required for both key sources, because the parsed key is compared
		// against it further down.
		String keyFPR = conf.getSecretKeyFPR();
		if (keyFPR == null) {
			throw new SRSecretKeyNotFoundException ("Property StrongRoom.PGP.SecretKey.keyFPR not set.");
		}
		if (conf.getSecretKeyKeyMethod() == BaseConf.ESecretKeySource.GNUPG) {

			String gpg = conf.getSecretKeyGPGBin();
			if (gpg == null || gpg.isEmpty()) {
				// A missing or empty binary setting falls back to the bare command name.
				gpg = "gpg";
			}
			
			// update gnupg class
			GnuPG.setPath(gpg);
			GnuPG.updateKeys();
			
			secretKey = GnuPG.exportSecretKey(keyFPR);
			
			if (secretKey == null || secretKey.isEmpty()) {
				throw new SRSecretKeyNotFoundException ("Failed retrieving private key from GnuPG.");
			}
		}
		else {
			// read key from config
			secretKey = conf.getSecretKeyData();
			if (secretKey == null || secretKey.isEmpty()) {
				throw new SRSecretKeyNotFoundException ("Property StrongRoom.PGP.SecretKey.Key not set.");
			}
		}

		PGPSecretKeyRing sec = null;
		try {
			// PGPUtil.getDecoderStream accepts ASCII-armored or binary key data, so both forms of
			// the exported or configured text can be parsed.
			sec = new PGPSecretKeyRing (
					PGPUtil.getDecoderStream (new ByteArrayInputStream (secretKey.getBytes())));
		}
		catch (IOException e) {
			throw new SRSecretKeyNotFoundException ("Error reading secret key: " + e.getMessage());
		}
		catch (PGPException e) {
			throw new SRSecretKeyNotFoundException ("Error importing secret key: " + e.getMessage());
		}

		// check fpr
		String fpr = formatFPR(sec.getSecretKey().getPublicKey().getFingerprint());
		// The ring's first secret key is compared without regard to case, so a configured
		// fingerprint in lower case still matches an upper-case one.
		if (! fpr.equalsIgnoreCase (keyFPR)) {
			throw new SRSecretKeyNotFoundException ("Secret key FPR mismatch (config: " + ("".equals(keyFPR) ? "<none>" : keyFPR) + ", found: " + fpr + ").");
		}

		// import user key
		storeSecretKeyRing (ECryptoPGP_KeyType.USER_KEY, sec);

		// import master key
		PGPPublicKeyRing master = null;
		try {
			master = new PGPPublicKeyRing (
					PGPUtil.getDecoderStream (new ByteArrayInputStream (conf.getMasKeyData().getBytes())));
		}
		catch (IOException e) {
			throw new SRMasterKeyNotFoundException ("Error reading master key: " + e.getMessage());
		}

		String masterFPR = conf.getMasKeyFPR();
		fpr = formatFPR(master.getPublicKey().getFingerprint());
		if (! fpr.equalsIgnoreCase (masterFPR)) {
			throw new SRMasterKeyNotFoundException ("Master key FPR mismatch (config: " + masterFPR + ", found: " + fpr + ".");
		}
		// The master key is stored only after its fingerprint has matched the configured one.
		storePublicKeyRing (ECryptoPGP_KeyType.MASTER_KEY, master);

		// verify signature
		if (verifySignature) {
			// The configuration must be signed by the same key pair that was just loaded, because
			// the check uses the public half of the user's secret key.
			if (! verifySignature ((conf.getSignString()).getBytes(),
					(conf.getSignature()).getBytes(), sec.getPublicKey())) {
				throw new SRBadConfigSignatureException ("Your configuration has no valid signature.");
			}
		}
	}

	/**
	 * Checks the DB signature on the signing key row and, when the serial is positive, the signing
	 * configuration's signature, then compares serials. A lower DB serial fails. An equal serial
	 * needs an identical key, which is then stored as SIGNING_KEY. A higher serial needs user
	 * confirmation, after which the configuration is updated, re-signed with the user key and
	 * saved.
	 */
	public void verifySigningKey (SigningConf sconf, SigningKey sk, IPassphraseRequest ppr, ISigningKeyVerificationRequest skvr, Object userData)
		throws SRBadConfigSignatureException, SRBadSigningSignatureException, SRSigningSerialException, SRSigningKeyMismatchException, SRSigningKeyBrokenException, SRSigningKeyNotConfirmedException, SRSecretKeyNotFoundException, SRGenericCryptoEngineException {

		// validate signing key signing (by db)
		if (! verifySignedRow (sk)) {
			throw new SRBadConfigSignatureException ("The signing key DB signature is invalid.");
		}

		// Serial 0 means the configuration holds no signing key yet, so its signature is not
		// checked. With DB serial 1 this then goes to the confirmation branch.
		if (sconf.getSerial() > 0) {
			// validate config signing signature
			if (! verifySignature ((sconf.getSignString()).getBytes(), (sconf.getSignUKey()).getBytes(), sconf.getSignKeyType())) {
				throw new SRBadSigningSignatureException ("The signing configuration has no valid signature.");
			}
		}

		// compare signing key
		// manually confirm and change a signing key
		if (sk.getSerial() < sconf.getSerial()) {
			throw new SRSigningSerialException ("The signing serial number has been decreased.");
		}
		else if (sk.getSerial() == sconf.getSerial()) {
			// signing key equals config key
			if (! sk.getPubKey().equals(sconf.getPubKey())) {
				throw new SRSigningKeyMismatchException ("The signing key has been changed.");
			}
			else {
				PGPPublicKeyRing pkr;

				// store signing keys
				try {
					pkr = new PGPPublicKeyRing (
							PGPUtil.getDecoderStream (new ByteArrayInputStream (sk.getPubKey().getBytes())));

					storePublicKeyRing (ECryptoPGP_KeyType.SIGNING_KEY, pkr);
				}
				catch (IOException e) {
					// should not happen
					e.printStackTrace();
					assert (false);
				}
			}
		}
		else {
			PGPPublicKeyRing pkr;

			try {
				pkr = new PGPPublicKeyRing (
						PGPUtil.getDecoderStream (new ByteArrayInputStream (sk.getPubKey().getBytes())));
			}
			catch (IOException e) {
				throw new SRSigningKeyBrokenException ("The signing key is invalid.");
			}

			// The user sees the configured serial and sign string together with the DB serial and
			// key fingerprint. A false answer aborts the method.
			if (!skvr.verifySigningKey(sconf.getSerial(), sconf.getSignString(), sk.getSerial(), formatFPR(pkr.getPublicKey().getFingerprint()), userData)) {
				throw new SRSigningKeyNotConfirmedException ("You did not confirm the current signing key.");
			}
			
			// update serial and public key
			sconf.setSerial (sk.getSerial());
			sconf.setPubKey (sk.getPubKey());

			// sign config with user key
			byte[] newSig = createSignature(ECryptoPGP_KeyType.USER_KEY, (sconf.getSignString()).getBytes(), null, userData);
			// A null signature means the user key produced no signature, and the method ends with
			// the exception below.
			if (newSig != null) {
				sconf.setSignUKey(Misc.b2s(newSig));
				try {
					sconf.saveConfig();

					// Returning here is the only successful exit of this branch; a failed save or
					// a null signature falls through to the exception.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			throw new SRSigningKeyNotConfirmedException ("You did not sign the current signing key.");
		}
	}

	/**
	 * Builds the same "<|s1|s2|>" text as buildSignString and requires every entry in the row's
	 * key map to verify. An empty map returns true.
	 */
	public boolean verifySignedRow (ISignedRow sr) {
		String d = "<|";
		String[] signStrings = sr.getSignStrings();
		for (int i = 0; i < signStrings.length; i++) {
			d += signStrings[i] + "|";
		}
		d += ">";

		Map<ECryptoPGP_KeyType, String> sigmap = sr.getSignKeyMap();
		for (ECryptoPGP_KeyType kt : sigmap.keySet()) {
			String sig = sr.getSignKeyMap().get (kt);

			// Carriage returns are removed exactly as signRow removes them, so text with CRLF line
			// endings still verifies.
			if (! verifySignature (d.replaceAll("\r", "").getBytes(), sig.getBytes(), kt)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Joins the values as "<|" plus each value and "|", then ">". For example {"a","b"} gives
	 * "<|a|b|>" and an empty array gives "<|>".
	 */
	public static String buildSignString (String[] signStrings) {
		String sign = "<|";
		for (int i = 0; i < signStrings.length; i++) {
			sign += signStrings[i] + "|";
		}
		sign += ">";
		
		return sign;
	}
	
	public static String getInfo () {
		return getBouncyCastleVersion();
	}

	public void encryptRow (IEncryptedRow er, String data, IRetrievePublicKeyRingHelper h, Object userData) throws SRPublicKeyNotFoundException, SRGenericCryptoEngineException {
		Set<ECryptoPGP_KeyType> ks = er.getEncKeySet();
		// The key set is copied into an array in the set's iteration order, because encrypt takes
		// an array.
		ECryptoPGP_KeyType[] ka = new ECryptoPGP_KeyType [ks.size()];
		int i = 0;
		for (ECryptoPGP_KeyType kt : ks) {
			ka[i++] = kt;
		}

		// The data is encoded as UTF-8, and the encrypted bytes are turned back into text by
		// Misc.b2s.
		er.setEncryptedData (Misc.b2s(encrypt (ka, data.getBytes(Charset.forName("UTF-8")), h, userData)));
	}

	public void signRow (ISignedRow sr, IRetrieveSecretKeyRingHelper h, Object userData) throws SRSigningKeyNotConfirmedException, SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		String t = buildSignString(sr.getSignStrings()).replaceAll("\r", "");

		Set<ECryptoPGP_KeyType> keys = sr.getSignKeyMap().keySet();
		// Each key type in the row's map gets its own signature. If one signature fails, the
		// entries already set keep their new values.
		for (ECryptoPGP_KeyType kt : keys) {
			byte[] sig = createSignature (kt, t.getBytes(), h, userData);
			if (sig == null) {
				throw new SRSigningKeyNotConfirmedException ("You did not confirmed the signing of the new crypto entry.");
			}
			else {
				sr.setSigningData (kt, Misc.b2s(sig));
			}
		}
	}

	/**
	 * Maps each stored public key's fingerprint to the first user ID of the ring's first key.
	 * Unparsable keys or keys without IDs map to "-", and a repeated fingerprint keeps the last
	 * value.
	 */
	public Map<String, String> getUIDMap (DBConn db) {
		List<PublicKey> pubKeys = db.getPublicKeys();
		Map<String, String> map = new HashMap<String, String> ();

		for (PublicKey pk : pubKeys) {
			
			String uid = null;
			try {
				PGPPublicKeyRing pkr = new PGPPublicKeyRing (
						PGPUtil.getDecoderStream (new ByteArrayInputStream (pk.getPubKey().getBytes())));
				
				for(@SuppressWarnings("rawtypes")
					Iterator i = pkr.getPublicKey().getUserIDs(); i.hasNext();) {
					uid = (String)i.next();
					
					// Only the first user ID is kept.
					break;
				}
			}
			catch (Exception e) {
			}
			
			if (uid == null) {
				uid = "-";
			}
			
			map.put(pk.getFPR(), uid);
		}
		
		return map;
	}
}
