package org.fenvovia.gnupg;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

import stubs.HKPServer;

public class GnuPGTest {

	@Test
	public void versionAndKeyListings() throws Exception {
		GnuPGTestSupport t = new GnuPGTestSupport("list");
		GnuPGVersion v = GnuPG.getVersion();
		assertTrue(v.getVersionString(), v.getVersionString().startsWith("1.4."));
		assertEquals(t.home.getPath(), v.getHomeDirectory());

		final int[] updates = { 0 };
		GnuPG.addUpdateListener(new GnuPGUpdateListener() {
			public void gnupgUpdated() {
				updates[0]++;
			}
		});
		String fpr = t.makeKey("Alice", "alice@example.org", "alicepw");
		assertTrue(updates[0] > 0);
		Set<GnuPGUser> pub = GnuPG.listPublicKeys();
		Set<GnuPGUser> sec = GnuPG.listSecretKeys();
		assertEquals(1, pub.size());
		assertEquals(1, sec.size());
		GnuPGUser alice = pub.iterator().next();
		assertEquals(fpr, alice.getPrimaryKey().getFingerprint());
		assertEquals(fpr.substring(24), alice.getPrimaryKey().getID());
		assertEquals(1, alice.getSubkeys().size());
		GnuPGKey sub = alice.getSubkeys().get(0);
		assertTrue(sub.getFingerprint().endsWith(sub.getID()));
		assertEquals("Alice", alice.get(0).getRealName());
		assertEquals("alice@example.org", alice.get(0).getEmailName());
		assertTrue(new GnuPGName("Alice <alice@example.org", null).equals(alice.get(0)));
		// expires after January 2038
		assertTrue(alice.getPrimaryKey().getExpirationDate().getTime() / 1000 > Integer.MAX_VALUE);
		assertEquals(GnuPG.TRUST_ULTIMATE, alice.getValidity());
		assertSame(sec.iterator().next(), alice.getPair());
		assertSame(alice, GnuPG.getUser(alice.getPrimaryKey().getID()));
	}

	@Test(timeout = 120000)
	public void exportImportEncryptSign() throws Exception {
		GnuPGTestSupport bob = new GnuPGTestSupport("bob");
		GnuPGTestSupport t = new GnuPGTestSupport("alice");
		String fpr = t.makeKey("Alice", "alice@example.org", "alicepw");

		// gpg 1.4 exports a protected secret key as it is stored, without asking for its passphrase
		String armored = GnuPG.exportSecretKey(fpr);
		assertTrue(armored, armored.contains("-----BEGIN PGP PRIVATE KEY BLOCK-----"));
		File bin = new File(t.home, "alice.gpg"), asc = new File(t.home, "alice.asc");
		assertEquals(GnuPG.RESULT_OK, GnuPG.exportKey(bin.getPath(), fpr));
		assertEquals(GnuPG.RESULT_OK, GnuPG.exportKeyArmor(asc.getPath(), fpr));
		assertTrue(bin.length() > 0);
		assertTrue(new String(Files.readAllBytes(asc.toPath())).startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));

		File plain = t.write("plain.txt", "hello world\n");
		assertEquals(GnuPG.RESULT_OK, GnuPG.encrypt(plain.getPath(), fpr));
		assertEquals(GnuPG.RESULT_OK, GnuPG.encryptArmor(plain.getPath(), fpr));
		assertTrue(new String(Files.readAllBytes(new File(plain + ".asc").toPath())).startsWith("-----BEGIN PGP MESSAGE-----"));
		t.passphrase = "alicepw";
		File out = new File(t.home, "out.txt");
		assertEquals(GnuPG.RESULT_DECRYPTION_OK, GnuPG.decrypt(t, t, out.getPath(), plain + ".gpg"));
		assertEquals("hello world\n", new String(Files.readAllBytes(out.toPath())));
		t.passphrase = "wrong";
		out.delete();
		assertEquals(GnuPG.RESULT_DECRYPTION_NG, GnuPG.decrypt(t, t, out.getPath(), plain + ".asc"));
		assertEquals(GnuPG.REASON_BAD_PASSPHRASE, t.inputReason);
		assertFalse(out.exists());
		assertEquals(GnuPG.RESULT_SIG_TERMINATED, GnuPG.sign(t, plain.getPath(), fpr));
		assertFalse(new File(plain + ".sig").exists());

		t.passphrase = "alicepw";
		assertEquals(GnuPG.RESULT_SIG_CREATED, GnuPG.sign(t, plain.getPath(), fpr));
		assertEquals(GnuPG.RESULT_GOODSIG, GnuPG.verify(t, plain + ".sig"));
		assertEquals("Alice <alice@example.org>", t.name);
		assertTrue(Math.abs(t.time - System.currentTimeMillis()) < 120000);
		assertEquals(GnuPG.RESULT_SIG_CREATED, GnuPG.signArmor(t, plain.getPath(), fpr));
		t.write("plain.txt", "hello World\n");
		assertEquals(GnuPG.RESULT_BADSIG, GnuPG.verify(t, plain + ".asc"));
		// no such file: no signature, nothing decrypted
		assertEquals(GnuPG.RESULT_NOSIG, GnuPG.verify(t, plain + ".missing"));
		assertEquals(GnuPG.RESULT_DECRYPTION_NG, GnuPG.decrypt(t, t, out.getPath(), plain + ".missing"));

		// Bob takes Alice's public key, then writes to both
		GnuPG.setPath(bob.gpg);
		String bobFpr = bob.makeKey("Bob", "bob@example.org", "bobpw");
		assertEquals(GnuPG.RESULT_OK, GnuPG.importKey(bob, asc.getPath()));
		assertEquals(fpr, bob.fingerprint);
		assertEquals("Alice <alice@example.org>", bob.name);
		assertEquals(GnuPG.RESULT_OK, GnuPG.refreshKey(bob, bin.getPath()));
		assertEquals(GnuPGOutput.OUTPUT_REFRESH, bob.outputFor);
		assertEquals(fpr, bob.fingerprint);
		// a file of many keys, on which gpg writes more messages than its error pipe holds
		File many = new File(bob.home, "many.gpg");
		byte[] key = Files.readAllBytes(bin.toPath());
		for (int i = 0; i < 1200; i++)
			Files.write(many.toPath(), key, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		assertEquals(GnuPG.RESULT_OK, GnuPG.importKey(bob, many.getPath()));

		File note = bob.write("note.txt", "for alice\n");
		assertEquals(GnuPG.RESULT_OK, GnuPG.encrypt(null, note.getPath(), Arrays.asList(fpr, bobFpr), "--trust-model always"));
		bob.passphrase = "bobpw";
		File both = bob.write("both.txt", "signed for alice\n");
		assertEquals(GnuPG.RESULT_OK, GnuPG.signAndEncrypt(bob, both.getPath(), bobFpr, Arrays.asList(bobFpr)));
		assertTrue(new File(both + ".gpg").length() > 0);
		assertEquals(GnuPG.RESULT_OK, GnuPG.encryptSymmetric(note.getPath() + ".gpg", "sym"));

		GnuPG.setPath(t.gpg);
		t.passphrase = "alicepw";
		out.delete();
		assertEquals(GnuPG.RESULT_DECRYPTION_OK, GnuPG.decrypt(t, t, out.getPath(), note + ".gpg"));
		assertEquals("for alice\n", new String(Files.readAllBytes(out.toPath())));
		t.passphrase = "sym";
		out.delete();
		assertEquals(GnuPG.RESULT_DECRYPTION_OK, GnuPG.decrypt(t, t, out.getPath(), note + ".gpg.gpg"));
	}

	private GnuPGUser user(String fpr) {
		GnuPG.updateKeys();
		for (GnuPGUser u : GnuPG.listPublicKeys())
			if (u.getPrimaryKey().getFingerprint().equals(fpr))
				return u;
		return null;
	}

	@Test
	public void editKeys() throws Exception {
		GnuPGTestSupport t = new GnuPGTestSupport("edit");
		String alice = t.makeKey("Alice", "alice@example.org", "alicepw");
		String bob = t.makeKey("Bob", "bob@example.org", "bobpw");
		t.edit(bob, "bobpw", "adduid", "Robert", "robert@example.org", "", "save");
		assertEquals(2, user(bob).size());

		assertEquals(GnuPG.RESULT_OK, GnuPG.deleteUserID(bob, 2));
		assertEquals(1, user(bob).size());
		assertEquals(GnuPG.RESULT_OK, GnuPG.disableKey(bob));
		assertEquals(GnuPG.TRUST_DISABLED, user(bob).getValidity());
		assertEquals(GnuPG.RESULT_OK, GnuPG.enableKey(bob));
		assertEquals(GnuPG.TRUST_ULTIMATE, user(bob).getValidity());

		// Carol's key, public only, signed by Alice and trusted
		GnuPGTestSupport other = new GnuPGTestSupport("edit-carol");
		String carol = other.makeKey("Carol", "carol@example.org", "carolpw");
		File carolKey = new File(other.home, "carol.asc");
		GnuPG.exportKeyArmor(carolKey.getPath(), carol);
		GnuPG.setPath(t.gpg);
		GnuPG.importKey(t, carolKey.getPath());
		assertEquals(GnuPG.TRUST_UNDEFINED, user(carol).getTrust());
		assertEquals(GnuPG.RESULT_OK, GnuPG.setTrust(carol, GnuPG.TRUST_FULL));
		assertEquals(GnuPG.TRUST_FULL, user(carol).getTrust());
		t.passphrase = "alicepw";
		assertEquals(GnuPG.RESULT_SIG_CREATED, GnuPG.signKey(t, user(carol), alice));
		GnuPGUser c = user(carol);
		assertEquals(GnuPG.RESULT_OK, GnuPG.checkSignatures(c));
		assertTrue(c.isSignatureChecked());
		String sigs = c.get(0).getSignatures().toString();
		assertTrue(sigs, sigs.contains("Alice <alice@example.org>"));
		t.passphrase = "bobpw";
		assertEquals(GnuPG.RESULT_SIG_CREATED, GnuPG.signKey(t, carol, bob));

		assertEquals(GnuPG.RESULT_OK, GnuPG.deleteKey(carol));
		assertNull(user(carol));
		assertEquals(GnuPG.RESULT_OK, GnuPG.deleteSecretKey(bob));
		GnuPG.updateKeys();
		assertEquals(1, GnuPG.listSecretKeys().size());
		assertNotNull(user(bob));
	}

	@Test
	public void generateAndRevoke() throws Exception {
		GnuPGTestSupport t = new GnuPGTestSupport("generate");
		List<String> questions = Arrays.asList("keygen.algo", "keygen.size", "keygen.valid", "keygen.name", "keygen.email", "keygen.comment");
		List<String> answers = Arrays.asList("1", "1024", "0", "Dave Example", "dave@example.org", "");
		for (int i = 0; i < questions.size(); i++)
			t.answers.put(questions.get(i), answers.get(i));
		t.passphrase = "davepw";
		final int[] progress = { 0 };
		GnuPG.setProgressMonitor(new GnuPGProgressMonitor() {
			public void makeProgress() {
				progress[0]++;
			}
		});
		assertEquals(GnuPG.RESULT_OK, GnuPG.generateKeyPair(t));
		GnuPG.setProgressMonitor(null);
		assertEquals(questions, t.asked);
		assertTrue(progress[0] > 0);
		GnuPG.updateKeys();
		assertEquals(1, GnuPG.listSecretKeys().size());
		GnuPGUser dave = GnuPG.listPublicKeys().iterator().next();
		assertEquals("dave@example.org", dave.get(0).getEmailName());

		t.answers.put("ask_revocation_reason.code", "0");
		t.answers.put("ask_revocation_reason.text", "");
		File rev = new File(t.home, "revoke.asc");
		assertEquals(GnuPG.RESULT_OK, GnuPG.generateRevocationCertificate(t, rev.getPath(), dave.getPrimaryKey().getFingerprint()));
		assertTrue(new String(Files.readAllBytes(rev.toPath())).contains("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
	}

	@Test
	public void photoNamesGetTheirSignatures() throws Exception {
		GnuPGTestSupport t = new GnuPGTestSupport("photo");
		String fpr = t.makeKey("Erin", "erin@example.org", "erinpw");
		File jpeg = new File(t.home, "erin.jpg");
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		t.lines.addAll(Arrays.asList("addphoto", jpeg.getPath(), "save"));
		t.passphrase = "erinpw";
		assertEquals(GnuPG.RESULT_OK, GnuPG.editKey(t, fpr));

		t.edit(fpr, "erinpw", "adduid", "Erin Old", "old@example.org", "", "uid 3", "revuid", "y", "0", "", "y", "save");
		GnuPGUser erin = user(fpr);
		assertEquals(3, erin.size());
		assertEquals(1, erin.getPhotos().size());
		File dir = new File(t.home, "photos");
		dir.mkdirs();
		assertEquals(GnuPG.RESULT_OK, GnuPG.checkSignatures(erin, dir.getPath()));
		// the revoked name is not listed by --check-sigs and gets no signature lines
		assertNull(erin.get(2).getSignatures());
		for (GnuPGName name : erin.subList(0, 2)) {
			assertTrue(name.getSignatures().get(0).contains("Erin <erin@example.org>"));
		}
		assertEquals(dir + File.separator + erin.getPrimaryKey().getID() + "-1.jpg", erin.getFirstPhoto().getPhotoPath());
	}

	@Test
	public void keyserver() throws Exception {
		HKPServer hkp = new HKPServer(0, new File("target/gnupg/keyserver"));
		String server = "hkp://127.0.0.1:" + hkp.getPort();
		try {
			GnuPGTestSupport t = new GnuPGTestSupport("ks-alice");
			String fpr = t.makeKey("Frank", "frank@example.org", "frankpw");
			assertEquals(GnuPG.RESULT_OK, GnuPG.sendKey(server, fpr));

			GnuPGTestSupport empty = new GnuPGTestSupport("ks-bob");
			empty.lines.add("q");
			GnuPG.searchKey(empty, empty, server, "frank@example.org");
			assertTrue(empty.userNames.toString(), empty.userNames.get(0).contains("Frank <frank@example.org>"));
			assertEquals(GnuPG.RESULT_OK, GnuPG.receiveKey(empty, server, fpr));
			assertEquals("Frank <frank@example.org>", empty.name);
			assertEquals(fpr, empty.fingerprint);
			assertNotNull(user(fpr));
			assertEquals(GnuPG.RESULT_OK, GnuPG.refreshKey(empty, server, fpr));
			assertEquals(fpr, empty.fingerprint);
		} finally {
			hkp.stop();
		}
	}

	@Test
	public void fingerprintsAndSystemKeys() throws Exception {
		String hex = "F123456789ABCDEF0123456789ABCDEF01234567";
		assertEquals("F123 4567 89AB CDEF 0123 4567 89AB CDEF 0123 4567", new GnuPGFingerprint(hex).toString());
		GnuPGFingerprintPattern pattern = new GnuPGFingerprintPattern(hex);
		// the label is not shown anywhere
		BufferedImage image = pattern.getImage();
		assertEquals(60, image.getWidth());
		assertEquals(Color.lightGray.getRGB(), image.getRGB(1, 1));
		assertEquals(Color.black.getRGB(), image.getRGB(10, 5));
		long start = System.currentTimeMillis();
		pattern.play();
		assertTrue(System.currentTimeMillis() - start < 10000);

		GnuPGTestSupport t = new GnuPGTestSupport("systemkey");
		String fpr = t.makeKey("Gina", "gina@example.org", "ginapw");
		File key = new File(t.home, "gina.asc");
		GnuPG.exportKeyArmor(key.getPath(), fpr);
		GnuPGSystemKey imported = new GnuPGSystemKey(fpr, key.toURI().toURL());
		File copy = imported.getFile();
		assertArrayEquals(Files.readAllBytes(key.toPath()), Files.readAllBytes(copy.toPath()));
		GnuPGSystemKey other = new GnuPGSystemKey(hex, key.toURI().toURL());
		GnuPG.addSystemKey(imported);
		GnuPG.addSystemKey(other);
		GnuPG.addSystemKey(new GnuPGSystemKey(hex, key.toURI().toURL()));
		assertEquals(Arrays.asList(other), GnuPG.listUnimportedSystemKeys());
	}
}
