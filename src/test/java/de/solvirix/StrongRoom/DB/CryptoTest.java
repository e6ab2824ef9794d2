/*
 * Checks the client Crypto against the stub server's keys. base.xml must carry a valid signature
 * and name keys that exist, and the user key may come from a GnuPG binary. Signing keys follow
 * rules on serial, match and confirmation, rows are encrypted to role and master keys and signed,
 * and wrong or withheld passphrases fail as expected. Each test starts from an emptied home with
 * base.xml written by the server and the BaseConf singleton dropped. The fields accept and
 * verifyAsked let a test steer and count the signing key question.
 */
package de.solvirix.StrongRoom.DB;

import static org.junit.Assert.*;

import de.solvirix.StrongRoom.SRTestSupport;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.ISigningKeyVerificationRequest;
import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Config.SigningConf;
import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;
import de.solvirix.StrongRoom.Crypto.JCEPolicyTest;
import de.solvirix.StrongRoom.Exception.*;

import java.io.File;
import java.sql.Timestamp;

import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.fenvovia.gnupg.GnuPGTestSupport;
import org.junit.Before;
import org.junit.Test;

import stubs.StrongRoomServer;

public class CryptoTest {
	StrongRoomServer server;
	SRTestSupport ppr = new SRTestSupport();
	/**
	 * The answer the fake verifier gives; false means the user refuses the key.
	 */
	boolean accept;
	int verifyAsked;
	ISigningKeyVerificationRequest skvr = new ISigningKeyVerificationRequest() {
		public boolean verifySigningKey(long cfgSerial, String cfgSigString, long dbSerial, String dbSigningKeyFPR, Object userData) {
			verifyAsked++;
			return accept;
		}
	};

	@Before
	public void setUp() throws Exception {
		SRTestSupport.clearHome();
		server = SRTestSupport.server();
		server.writeBaseConf(SRTestSupport.url(), "strongroom", "strongroom", null);
		// Drops the cached BaseConf so that the file just written is the one read.
		BaseConf.dispose();
	}

	private Crypto crypto() throws Exception {
		return new Crypto(BaseConf.getInstance(), true, ppr);
	}

	private PGPSecretKeyRing ring(ECryptoPGP_KeyType kt) {
		return server.rings.get(kt);
	}

	private SigningKey signingKey(long serial, PGPSecretKeyRing key) throws Exception {
		// The server's signature makes the row itself valid, so a check can fail only on serial or
		// key.
		SigningKey sk = new SigningKey(serial, StrongRoomServer.publicKey(key), null);
		server.crypto.signRow(sk, server, null);
		return sk;
	}

	private void expect(Class<? extends Exception> c, SigningConf sconf, SigningKey sk, Crypto crypto) throws Exception {
		try {
			crypto.verifySigningKey(sconf, sk, ppr, skvr, null);
			// fail throws AssertionError, which is an Error, so the Exception catch does not hide
			// it.
			fail("no " + c.getSimpleName());
		} catch (Exception e) {
			// The class must match exactly, so a subclass of the expected exception fails the
			// test.
			assertEquals(c, e.getClass());
		}
	}

	@Test
	public void configKeysAndSignatureAreChecked() throws Exception {
		Crypto crypto = crypto();
		assertTrue(crypto.verifySignature("x".getBytes(), server.crypto.createSignature(ECryptoPGP_KeyType.USER_KEY, "x".getBytes(), null, null),
				ECryptoPGP_KeyType.USER_KEY));

		BaseConf conf = BaseConf.getInstance();
		String sig = conf.getSignature();
		conf.setDBUsername("mallory");
		// The in-memory BaseConf is shared, so this change breaks the signature that the next
		// Crypto checks.
		expectConf(SRBadConfigSignatureException.class);
		conf.setDBUsername("strongroom");
		conf.setSignature("");
		expectConf(SRBadConfigSignatureException.class);
		conf.setSignature(sig);
		// With the original values back, construction succeeds.
		crypto();

		String fpr = conf.getSecretKeyFPR();
		conf.setSecretKeyFPR(StrongRoomServer.fpr(ring(ECryptoPGP_KeyType.MASTER_KEY)));
		// Naming the master key as the user's secret key finds no matching secret key.
		expectConf(SRSecretKeyNotFoundException.class);
		conf.setSecretKeyFPR(fpr);
		conf.setMasKeyFPR(fpr);
		// Naming the user key as the master key finds no master key.
		expectConf(SRMasterKeyNotFoundException.class);
	}

	private void expectConf(Class<? extends Exception> c) throws Exception {
		try {
			crypto();
			fail("no " + c.getSimpleName());
		} catch (Exception e) {
			assertEquals(c, e.getClass());
		}
	}

	@Test
	public void secretKeyFromGnuPG() throws Exception {
		String gpg = new GnuPGTestSupport("crypto").gpg;
		// the user's passphrase-protected key goes into gpg 1.4, base.xml names the program
		server.writeBaseConf(SRTestSupport.url(), "strongroom", "strongroom", gpg);
		BaseConf.dispose();
		BaseConf conf = BaseConf.getInstance();
		assertEquals(BaseConf.ESecretKeySource.GNUPG, conf.getSecretKeyKeyMethod());
		assertEquals(gpg, conf.getSecretKeyGPGBin());

		Crypto crypto = crypto();
		byte[] msg = crypto.encrypt(new ECryptoPGP_KeyType[] { ECryptoPGP_KeyType.USER_KEY }, "from gpg".getBytes(), null, null);
		// The round trip proves that the key read through gpg decrypts.
		assertEquals("from gpg", new String(crypto.decrypt(ECryptoPGP_KeyType.USER_KEY, msg, ppr, null, null)));
	}

	@Test
	public void signingKeyRules() throws Exception {
		Crypto crypto = crypto();
		SigningConf sconf = SigningConf.getInstanceSilent();
		assertEquals(0, sconf.getSerial());

		// A row signature that does not verify is reported as a bad signature, not as a broken
		// key.
		expect(SRBadConfigSignatureException.class, sconf, new SigningKey(1, StrongRoomServer.publicKey(ring(ECryptoPGP_KeyType.SIGNING_KEY)), "broken"), crypto);
		SigningKey sk1 = signingKey(1, ring(ECryptoPGP_KeyType.SIGNING_KEY));
		accept = false;
		// A key seen for the first time goes to the verifier, and a refusal fails.
		expect(SRSigningKeyNotConfirmedException.class, sconf, sk1, crypto);
		accept = true;
		crypto.verifySigningKey(sconf, sk1, ppr, skvr, null);
		// Both first-seen attempts asked, and the accepted key was stored in signing.xml.
		assertEquals(2, verifyAsked);
		assertTrue(new File(sconf.getFileName()).exists());

		// the next connect: signing.xml from disk, the same key is taken without a question
		SRTestSupport.clearHomeSingletons();
		sconf = SigningConf.getInstance();
		assertEquals(1, sconf.getSerial());
		crypto = crypto();
		crypto.verifySigningKey(sconf, sk1, ppr, skvr, null);
		assertEquals(2, verifyAsked);
		byte[] sig = server.crypto.createSignature(ECryptoPGP_KeyType.SIGNING_KEY, "row".getBytes(), server, null);
		// Row signatures made with the signing key now verify.
		assertTrue(crypto.verifySignature("row".getBytes(), sig, ECryptoPGP_KeyType.SIGNING_KEY));

		// Serial 0 is below the stored serial of 1.
		expect(SRSigningSerialException.class, sconf, signingKey(0, ring(ECryptoPGP_KeyType.SIGNING_KEY)), crypto);
		// The serial is the same 1, but the material belongs to another key.
		expect(SRSigningKeyMismatchException.class, sconf, signingKey(1, ring(ECryptoPGP_KeyType.MASTER_KEY)), crypto);
		String uSig = sconf.getSignUKey();
		sconf.setSignUKey(uSig.replace('A', 'B'));
		// Altering the stored signature makes the saved signing config fail its check.
		expect(SRBadSigningSignatureException.class, sconf, sk1, crypto);
	}

	@Test
	public void rowsAreEncryptedAndSigned() throws Exception {
		final PGPSecretKeyRing role = server.roleRings[0];
		Crypto crypto = new Crypto(BaseConf.getInstance(), true, ppr) {
			{
				// An instance initializer of an anonymous subclass calls storePublicKeyRing, which
				// gives this Crypto the role's public ring.
				storePublicKeyRing(ECryptoPGP_KeyType.ROLE_KEY, server.getPublicKeyRing(ECryptoPGP_KeyType.ROLE_KEY, role));
			}
		};
		Role r = new Role(1, new RoleKey(StrongRoomServer.fpr(role), StrongRoomServer.publicKey(role), null), null, "Admins", "", false, false, null);
		CryptoEntry ce = new CryptoEntry(7, new Customer(1, "ACME"), "Router", "line one\r\nline two", r, null, false, false, false, "FPR", null, null);
		CryptoData cd = new CryptoData(ce, new Timestamp(0), null, "FPR", null, null);

		crypto.encryptRow(cd, "top secret \u00e4", server, role);
		assertTrue(cd.getEncryptedData().startsWith("-----BEGIN PGP MESSAGE-----"));
		// The message is encrypted for both the role key and the master key, so either secret key
		// decrypts it.
		for (PGPSecretKeyRing key : new PGPSecretKeyRing[] { role, ring(ECryptoPGP_KeyType.MASTER_KEY) }) {
			byte[] plain = crypto.decrypt(StrongRoomServer.armor(key.getEncoded()), cd.getEncryptedData().getBytes(), null);
			assertEquals("top secret \u00e4", new String(plain, "UTF-8"));
		}
		try {
			// Another role's key cannot read it.
			crypto.decrypt(StrongRoomServer.armor(server.roleRings[1].getEncoded()), cd.getEncryptedData().getBytes(), null);
			fail();
		} catch (SRGenericCryptoEngineException e) { }

		for (ISignedRow row : new ISignedRow[] { ce, cd }) {
			crypto.signRow(row, server, role);
			assertTrue(crypto.verifySignedRow(row));
		}
		ce.setSubject("Switch");
		// Changing a signed field after signing makes verification fail.
		assertFalse(crypto.verifySignedRow(ce));
		assertEquals("<|a|b|>", Crypto.buildSignString(new String[] { "a", "b" }));
		// Bytes become uppercase hex grouped two at a time: 0a bc gives 0ABC, 01 02 gives 0102,
		// and the odd byte 03 stands alone.
		assertEquals("0ABC 0102 03", Crypto.formatFPR(new byte[] { 0x0a, (byte) 0xbc, 1, 2, 3 }));
	}

	@Test
	public void passphraseFailures() throws Exception {
		Crypto crypto = crypto();
		byte[] msg = crypto.encrypt(new ECryptoPGP_KeyType[] { ECryptoPGP_KeyType.USER_KEY }, "pw".getBytes(), null, null);
		assertEquals("pw", new String(crypto.decrypt(ECryptoPGP_KeyType.USER_KEY, msg, ppr, null, null)));
		ppr.answer = "wrong";
		try {
			crypto.decrypt(ECryptoPGP_KeyType.USER_KEY, msg, ppr, null, null);
			fail();
		} catch (SRGenericCryptoEngineException e) {
			// The failure clears ppr's input exactly once.
			assertEquals(1, ppr.cleared);
		}
		ppr.answer = null;
		// A null answer, as from cancel, returns null instead of throwing.
		assertNull(crypto.decrypt(ECryptoPGP_KeyType.USER_KEY, msg, ppr, null, null));
		try {
			// Asking for a role secret key the client lacks raises SRSecretKeyNotFoundException.
			crypto.decrypt(ECryptoPGP_KeyType.ROLE_KEY, msg, ppr, null, null);
			fail();
		} catch (SRSecretKeyNotFoundException e) { }
		assertEquals(192, JCEPolicyTest.getMaxBits());
	}
}
