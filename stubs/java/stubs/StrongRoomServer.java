/*
 * STAND-IN for the StrongRoom server's administration, which is not part of this project.
 * It loads the schema that ships with the client into a database, makes RSA keys with BouncyCastle
 * (master, signing, the user's with the given passphrase, one per role) and writes signed rows and
 * the user's $SRHOME/base.xml, so that the client can connect, build its index and search.
 * Given a gpg program, it imports the user's secret key into that gpg and base.xml names the program
 * instead of holding the key.
 *
 * java -cp "target/classes:target/lib/*" stubs.StrongRoomServer <database> <db user> <db password> <user passphrase> [gpg program]
 */
package stubs;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;
import de.solvirix.StrongRoom.Crypto.IPassphraseRequest;
import de.solvirix.StrongRoom.Crypto.IRetrievePublicKeyRingHelper;
import de.solvirix.StrongRoom.Crypto.IRetrieveSecretKeyRingHelper;
import de.solvirix.StrongRoom.DB.CryptoData;
import de.solvirix.StrongRoom.DB.CryptoEntry;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.ISignedRow;
import de.solvirix.StrongRoom.DB.PublicKey;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.DB.SigningKey;
import de.solvirix.StrongRoom.DB.UserRole;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

public class StrongRoomServer implements IPassphraseRequest, IRetrieveSecretKeyRingHelper, IRetrievePublicKeyRingHelper {
	/**
	 * The secret rings of the server's keys; a role's ring travels as userData.
	 */
	public final Map<ECryptoPGP_KeyType, PGPSecretKeyRing> rings = new EnumMap<ECryptoPGP_KeyType, PGPSecretKeyRing>(ECryptoPGP_KeyType.class);
	public final PGPSecretKeyRing[] roleRings = new PGPSecretKeyRing[2];
	public final String passphrase;
	public Crypto crypto;

	public static void main (String[] args) throws Exception {
		if (args.length != 4 && args.length != 5) {
			System.err.println ("usage: StrongRoomServer <database> <db user> <db password> <user passphrase> [gpg program]");
			System.exit (1);
		}
		String url = "jdbc:postgresql://localhost/" + args[0] + "?user=%DB_USERNAME%&password=%DB_PASSWORD%";
		new StrongRoomServer (args[3], 2048).setup (url, args[1], args[2], args.length == 5 ? args[4] : null);
		System.out.println ("Database " + args[0] + " filled, configuration written to " + BaseConf.getInstance().getFileName());
	}

	public StrongRoomServer (String passphrase, int bits) throws Exception {
		this.passphrase = passphrase;
		rings.put (ECryptoPGP_KeyType.MASTER_KEY, generateKey ("StrongRoom Master", null, bits));
		rings.put (ECryptoPGP_KeyType.SIGNING_KEY, generateKey ("StrongRoom Signing", null, bits));
		rings.put (ECryptoPGP_KeyType.USER_KEY, generateKey ("StrongRoom User <user@localhost>", passphrase, bits));
		for (int i = 0; i < roleRings.length; i++) {
			roleRings[i] = generateKey ("StrongRoom Role " + (i + 1), null, bits);
		}
	}

	/**
	 * An RSA key that signs and encrypts, with its user ID; no passphrase when pass is null.
	 */
	public static PGPSecretKeyRing generateKey (String uid, String pass, int bits) throws Exception {
		RSAKeyPairGenerator g = new RSAKeyPairGenerator();
		g.init (new RSAKeyGenerationParameters (BigInteger.valueOf (0x10001), new SecureRandom(), bits, 12));
		BcPGPKeyPair kp = new BcPGPKeyPair (PGPPublicKey.RSA_GENERAL, g.generateKeyPair(), new Date());
		PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get (HashAlgorithmTags.SHA1);
		PGPKeyRingGenerator krg = new PGPKeyRingGenerator (PGPSignature.POSITIVE_CERTIFICATION, kp, uid, pass == null ? null : sha1, null, null,
				new BcPGPContentSignerBuilder (PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
				new BcPBESecretKeyEncryptorBuilder (pass == null ? PGPEncryptedData.NULL : PGPEncryptedData.AES_256, sha1).build (pass == null ? new char[0] : pass.toCharArray()));
		return krg.generateSecretKeyRing();
	}

	public static String armor (byte[] data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ArmoredOutputStream aos = new ArmoredOutputStream (bos);
		aos.write (data);
		aos.close();
		return bos.toString ("UTF-8");
	}

	public static String publicKey (PGPSecretKeyRing ring) throws Exception {
		return armor (ring.getPublicKey().getEncoded());
	}

	public static String fpr (PGPSecretKeyRing ring) {
		return Crypto.formatFPR (ring.getPublicKey().getFingerprint());
	}

	/**
	 * Writes $SRHOME/base.xml for the user, signed with the user's key; the client's Crypto is
	 * built on it. With a gpg program (else null), the user's secret key is imported into it and
	 * taken from there.
	 */
	public void writeBaseConf (String url, String dbUser, String dbPassword, String gpg) throws Exception {
		BaseConf.dispose();
		BaseConf conf = BaseConf.getInstanceSilent();
		conf.setDBJDBC ("org.postgresql.Driver");
		conf.setDBURL (url);
		conf.setDBCredentialMethod (BaseConf.EDBCredentialMethod.ENCRYPTED);
		conf.setDBUsername (dbUser);
		conf.setSecretKeyFPR (fpr (rings.get (ECryptoPGP_KeyType.USER_KEY)));
		String userKey = armor (rings.get (ECryptoPGP_KeyType.USER_KEY).getEncoded());
		if (gpg == null) {
			conf.setSecretKeyKeyMethod (BaseConf.ESecretKeySource.PLAIN);
			conf.setSecretKeyData (userKey);
		}
		else {
			Process p = new ProcessBuilder (gpg, "--batch", "--import").redirectOutput (ProcessBuilder.Redirect.DISCARD).start();
			p.getOutputStream().write (userKey.getBytes ("UTF-8"));
			p.getOutputStream().close();
			if (p.waitFor() != 0) {
				throw new IllegalStateException (gpg + " --batch --import failed");
			}
			conf.setSecretKeyKeyMethod (BaseConf.ESecretKeySource.GNUPG);
			conf.setSecretKeyGPGBin (gpg);
		}
		conf.setMasKeyFPR (fpr (rings.get (ECryptoPGP_KeyType.MASTER_KEY)));
		conf.setMasKeyData (publicKey (rings.get (ECryptoPGP_KeyType.MASTER_KEY)));
		crypto = new Crypto (conf, false, this);
		conf.setDBPassword (new String (crypto.encrypt (new ECryptoPGP_KeyType[] { ECryptoPGP_KeyType.USER_KEY }, dbPassword.getBytes ("UTF-8"), null, null), "UTF-8"));
		conf.setSignature (new String (crypto.createSignature (ECryptoPGP_KeyType.USER_KEY, conf.getSignString().getBytes(), null, null), "UTF-8"));
		conf.saveConfig();
	}

	/**
	 * Loads the schema into the database (dropping the tables it finds) and fills it.
	 */
	public void setup (String url, String dbUser, String dbPassword, String gpg) throws Exception {
		writeBaseConf (url, dbUser, dbPassword, gpg);
		String jdbcURL = url.replace ("%DB_USERNAME%", dbUser).replace ("%DB_PASSWORD%", dbPassword);
		Connection c = DriverManager.getConnection (jdbcURL);
		Statement st = c.createStatement();
		st.execute ("DROP TABLE IF EXISTS cryptodata, cryptoentry, customer, userrole, role, rolekey, publickey, signingkey");
		InputStream in = BaseConf.class.getResourceAsStream ("/de/solvirix/StrongRoom/DB/schema.sql");
		st.execute (new Scanner (in, "UTF-8").useDelimiter ("\\A").next());

		String userFPR = fpr (rings.get (ECryptoPGP_KeyType.USER_KEY));
		update (c, "INSERT INTO signingkey (serial, pubkey) VALUES (?, ?)", 1L, publicKey (rings.get (ECryptoPGP_KeyType.SIGNING_KEY)));
		update (c, "INSERT INTO publickey (fpr, pubkey) VALUES (?, ?)", userFPR, publicKey (rings.get (ECryptoPGP_KeyType.USER_KEY)));
		String[] customers = { "ACME Corp.", "Example & Sons" };
		for (int i = 0; i < roleRings.length; i++) {
			String rfpr = fpr (roleRings[i]);
			String enckey = new String (crypto.encrypt (new ECryptoPGP_KeyType[] { ECryptoPGP_KeyType.MASTER_KEY, ECryptoPGP_KeyType.USER_KEY },
					armor (roleRings[i].getEncoded()).getBytes ("UTF-8"), null, null), "UTF-8");
			update (c, "INSERT INTO rolekey (fpr, pubkey, enckey) VALUES (?, ?, ?)", rfpr, publicKey (roleRings[i]), enckey);
			update (c, "INSERT INTO role (id, rkey_fpr, name, description) VALUES (?, ?, ?, ?)", (long) i + 1, rfpr,
					i == 0 ? "Admins" : "Developers", "Role " + (i + 1));
			update (c, "INSERT INTO userrole (ukey_fpr, role_id, rkey_fpr) VALUES (?, ?, ?)", userFPR, (long) i + 1, rfpr);
			update (c, "INSERT INTO customer (id, name) VALUES (?, ?)", (long) i + 1, customers[i]);
		}

		String[][] entries = {
				{ "1", "1", "Mail server root", "root login of mail.example.org", "root password: tangerine42\r\nssh port 2222", "root password: lemonade77" },
				{ "2", "2", "Firewall admin", "web console", "admin password: pineapple9", "admin password: raspberry3" },
				{ "1", "2", "Database backup key", "backup encryption", "backup key: blueberry5", "backup key: cranberry8" },
				{ "2", "1", "VPN certificate", "office VPN", "vpn secret: mandarin1", "vpn secret: kumquat6" },
		};
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (int i = 0; i < entries.length; i++) {
			long roleID = Long.parseLong (entries[i][0]);
			update (c, "INSERT INTO cryptoentry (id, customer_id, subject, description, role_id, rkey_fpr, exportable, readonly, hidden, ukey_fpr)"
					+ " VALUES (?, ?, ?, ?, ?, ?, false, false, false, ?)", (long) i + 1, Long.parseLong (entries[i][1]), entries[i][2], entries[i][3],
					roleID, fpr (roleRings[(int) roleID - 1]), userFPR);
		}

		DBConn db = DBConn.getInstance ("org.postgresql.Driver", jdbcURL, null);
		SigningKey sk = db.getSigningKey();
		sign (c, sk, null, "UPDATE signingkey SET sign_mkey = ? WHERE serial = ?", sk.getSerial());
		for (PublicKey pk : db.getPublicKeys()) {
			sign (c, pk, null, "UPDATE publickey SET sign_skey = ? WHERE fpr = ?", pk.getFPR());
		}
		List<UserRole> userRoles = db.getUserRolesByFPR (userFPR);
		for (Role role : db.getRoles().values()) {
			PGPSecretKeyRing rr = roleRings[(int) role.getID() - 1];
			sign (c, role, rr, "UPDATE role SET sign_skey = ? WHERE id = ?", role.getID());
			for (UserRole ur : userRoles) {
				if (ur.getRoleID() == role.getID()) {
					sign (c, ur, rr, "UPDATE userrole SET sign_rkey = ?, sign_skey = ? WHERE ukey_fpr = ? AND role_id = ?", userFPR, role.getID());
				}
			}
			for (CryptoEntry ce : db.getCryptoEntriesByRole (role)) {
				sign (c, ce, rr, "UPDATE cryptoentry SET sign_rkey = ?, sign_ukey = ? WHERE id = ?", ce.getId());
				for (int v = 0; v < 2; v++) {
					CryptoData cd = new CryptoData (ce, new Timestamp (now + v * 60000L), null, userFPR, null, null);
					crypto.encryptRow (cd, entries[(int) ce.getId() - 1][4 + v], this, rr);
					update (c, "INSERT INTO cryptodata (ce_id, tstamp, enc_data, ukey_fpr) VALUES (?, ?, ?, ?)", ce.getId(), cd.getDate(),
							cd.getEncryptedData(), userFPR);
				}
				for (CryptoData cd : db.getCryptoData (ce)) {
					sign (c, cd, rr, "UPDATE cryptodata SET sign_rkey = ?, sign_ukey = ? WHERE ce_id = ? AND tstamp = ?", ce.getId(), cd.getDate());
				}
			}
		}
		db.disconnect();
		c.close();
	}

	private static void update (Connection c, String sql, Object... args) throws Exception {
		PreparedStatement ps = c.prepareStatement (sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject (i + 1, args[i]);
		}
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Signs a row as its getSignKeyMap names and stores the signatures, in the order ROLE_KEY,
	 * SIGNING_KEY, USER_KEY, MASTER_KEY as far as the row has them, before the key arguments.
	 */
	private void sign (Connection c, ISignedRow row, PGPSecretKeyRing roleRing, String sql, Object... keys) throws Exception {
		crypto.signRow (row, this, roleRing);
		Object[] args = new Object[row.getSignKeyMap().size() + keys.length];
		int i = 0;
		for (ECryptoPGP_KeyType kt : new ECryptoPGP_KeyType[] { ECryptoPGP_KeyType.ROLE_KEY, ECryptoPGP_KeyType.SIGNING_KEY, ECryptoPGP_KeyType.USER_KEY, ECryptoPGP_KeyType.MASTER_KEY }) {
			if (row.getSignKeyMap().containsKey (kt)) {
				args[i++] = row.getSignKeyMap().get (kt);
			}
		}
		System.arraycopy (keys, 0, args, i, keys.length);
		update (c, sql, args);
	}

	public PGPSecretKeyRing getSecretKeyRing (ECryptoPGP_KeyType kt, Object userData) {
		return kt == ECryptoPGP_KeyType.ROLE_KEY ? (PGPSecretKeyRing) userData : rings.get (kt);
	}

	public PGPPublicKeyRing getPublicKeyRing (ECryptoPGP_KeyType kt, Object userData) {
		try {
			PGPSecretKeyRing ring = getSecretKeyRing (kt, userData);
			return new PGPPublicKeyRing (PGPUtil.getDecoderStream (new ByteArrayInputStream (ring.getPublicKey().getEncoded())), new BcKeyFingerprintCalculator());
		}
		catch (Exception e) {
			return null;
		}
	}

	public String getPassphrase (String purpose, boolean userMustConfirm, PGPPublicKey pubKey, Object userData) {
		return passphrase;
	}

	public void clearInput () {
	}
}
