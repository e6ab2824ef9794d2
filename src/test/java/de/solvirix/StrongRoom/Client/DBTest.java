/*
 * Connects the client to the stub database through DB.getDBConn and checks what it reads: the
 * signing key, UIDs, roles, user roles, crypto entries and their data rows. The test itself
 * answers the username and password prompts and the signing key question, counting how often that
 * question comes; ppr supplies passphrases and records messages. The credential methods ASK and
 * NONE are tried with good and bad answers, and with a driver that cannot be loaded.
 */
package de.solvirix.StrongRoom.Client;

import static org.junit.Assert.*;

import de.solvirix.StrongRoom.SRTestSupport;
import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Config.SigningConf;
import de.solvirix.StrongRoom.Crypto.CryptoBackend;
import de.solvirix.StrongRoom.DB.CryptoData;
import de.solvirix.StrongRoom.DB.CryptoEntry;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.DB.UserRole;
import de.solvirix.StrongRoom.Exception.SRDBConnException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import stubs.StrongRoomServer;

public class DBTest implements UserInput, ISigningKeyVerificationRequest {
	/**
	 * Passphrase source and message sink; the tests set answer and read asked and messages.
	 */
	SRTestSupport ppr = new SRTestSupport();
	StrongRoomServer server;
	String username = "strongroom", password = "strongroom";
	/**
	 * Counts how many times verifySigningKey ran; it always accepts.
	 */
	int signingAsked = 0;

	public String userInputText(String title, String hint) {
		return username;
	}

	public String userInputPassword(String title, String hint) {
		return password;
	}

	public boolean verifySigningKey(long cfgSerial, String cfgSigString, long dbSerial, String dbSigningKeyFPR, Object userData) {
		signingAsked++;
		return true;
	}

	@Before
	public void setUp() throws Exception {
		server = SRTestSupport.setupDatabase();
	}

	private DBConn connect() throws Exception {
		BaseConf conf = BaseConf.getInstance();
		// The test serves as both the UserInput and the signing key verifier, and ppr fills the
		// remaining roles.
		return DB.getDBConn(new Crypto(conf, true, ppr), conf, SigningConf.getInstanceSilent(), this, ppr, this, null, ppr);
	}

	@Test
	public void connectReadsTheRows() throws Exception {
		DBConn db = connect();
		assertTrue(db.isConnected());
		// The first connect meets an unknown signing key, asks once and saves signing.xml.
		assertEquals(1, signingAsked);
		assertTrue(new File(SigningConf.getInstance().getFileName()).exists());

		assertEquals(1, db.getSigningKey().getSerial());
		String userFPR = BaseConf.getInstance().getSecretKeyFPR();
		Map<String, String> uids = new Crypto(BaseConf.getInstance(), true, ppr).getUIDMap(db);
		assertEquals("StrongRoom User <user@localhost>", uids.get(userFPR));
		Map<Long, Role> roles = db.getRoles();
		assertEquals(2, roles.size());
		Role admins = roles.get(1L);
		assertEquals("Admins", admins.getName());
		assertEquals(StrongRoomServer.fpr(server.roleRings[0]), admins.getRoleKey().getKeyFPR());
		List<UserRole> urs = db.getUserRolesByFPR(userFPR);
		assertEquals(2, urs.size());
		// An unknown fingerprint yields an empty list, not null.
		assertEquals(0, db.getUserRolesByFPR("0000").size());

		List<CryptoEntry> ces = db.getCryptoEntriesByRole(admins);
		assertEquals(2, ces.size());
		assertEquals("Mail server root", ces.get(0).getSubject());
		assertEquals("ACME Corp.", ces.get(0).getCustomer().getName());
		assertSame(admins, ces.get(0).getRole());
		List<CryptoData> cds = db.getCryptoData(ces.get(0));
		assertEquals(2, cds.size());
		// Data rows come oldest first.
		assertTrue(cds.get(0).getDate().before(cds.get(1).getDate()));

		// the second connect closes the first connection and asks nothing more
		DBConn db2 = connect();
		assertFalse(db.isConnected());
		assertEquals(1, signingAsked);
		db2.disconnect();
		assertFalse(db2.isConnected());
		assertEquals(0, db2.getPublicKeys().size());
		assertEquals(1, ppr.messages.size());
		// The closed connection returns no public keys, and the one recorded message is an error.
		assertTrue(ppr.messages.get(0).startsWith("TYPE_ERROR"));
	}

	@Test
	public void credentialMethods() throws Exception {
		ppr.answer = "wrong";
		assertNull(connect());
		// A wrong passphrase is asked for three times, after which connect gives up with null; the
		// third message is a warning.
		assertEquals(3, ppr.asked);
		assertEquals(3, ppr.messages.size());
		assertTrue(ppr.messages.get(2).startsWith("TYPE_WARN"));

		BaseConf conf = BaseConf.getInstance();
		conf.setDBCredentialMethod(BaseConf.EDBCredentialMethod.ASK);
		// Any config change breaks the base.xml signature, so the server's user key signs it anew.
		resign(conf);
		ppr.answer = SRTestSupport.PASSPHRASE;
		password = null;
		// A null password, as from a cancelled prompt, makes connect return null.
		assertNull(connect());
		password = "strongroom";
		assertTrue(connect().isConnected());
		password = "wrong";
		// A refused login surfaces as SRDBConnException, not as null.
		expectConnFailure();

		conf.setDBCredentialMethod(BaseConf.EDBCredentialMethod.NONE);
		// Under NONE the URL carries both credential placeholders and still connects.
		conf.setDBURL(SRTestSupport.plainURL() + "%DB_USERNAME%%DB_PASSWORD%");
		resign(conf);
		assertTrue(connect().isConnected());
		// An unloadable driver class also ends in SRDBConnException.
		conf.setDBJDBC("org.example.NoDriver");
		resign(conf);
		expectConnFailure();
	}

	private void resign(BaseConf conf) throws Exception {
		conf.setSignature(new String(server.crypto.createSignature(CryptoBackend.ECryptoPGP_KeyType.USER_KEY, conf.getSignString().getBytes(), null, null)));
	}

	private void expectConnFailure() throws Exception {
		try {
			connect();
			// Any other exception escapes and fails the test.
			fail();
		} catch (SRDBConnException e) { }
	}
}
