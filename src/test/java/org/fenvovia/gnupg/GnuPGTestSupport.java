package org.fenvovia.gnupg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A GNUPGHOME of its own under target/ for each test, and a gpg wrapper that uses it, which
 * GnuPG.setPath points at. Records what GnuPGOutput and GnuPGInput receive.
 */
public class GnuPGTestSupport implements GnuPGOutput, GnuPGInput {
	public final File home;
	public final String gpg;

	public GnuPGTestSupport(String name) throws Exception {
		home = new File("target/gnupg/" + name).getAbsoluteFile();
		run("rm", "-rf", home.getPath());
		home.mkdirs();
		run("chmod", "700", home.getPath());
		// the one setting that gpg 1.4 needs for this library (see README)
		write("gpg.conf", "photo-viewer true\n");
		File wrapper = write("gpg", "#!/bin/sh\nexec gpg1 --homedir '" + home + "' \"$@\"\n");
		wrapper.setExecutable(true);
		gpg = wrapper.getPath();
		GnuPG.setPath(gpg);
	}

	public File write(String name, String text) throws IOException {
		File f = new File(home, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	public static void run(String... cmd) throws Exception {
		feed("", cmd);
	}

	/**
	 * Runs a command with the text on its standard input; its output goes to target/gnupg-run.log.
	 */
	public static void feed(String input, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/gnupg-run.log")).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			throw new IllegalStateException("timeout: " + Arrays.toString(cmd));
	}

	/**
	 * An RSA key with an encryption subkey, made by gpg itself and valid for twenty years; returns
	 * its fingerprint.
	 */
	public String makeKey(String name, String email, String passphrase) throws Exception {
		File params = write("keyparams", "Key-Type: RSA\nKey-Length: 1024\nSubkey-Type: RSA\nSubkey-Length: 1024\nName-Real: " + name
				+ "\nName-Email: " + email + "\nPassphrase: " + passphrase + "\nExpire-Date: 20y\n%commit\n");
		run(gpg, "--batch", "--gen-key", params.getPath());
		GnuPG.updateKeys();
		String fpr = null;
		for (GnuPGUser u : GnuPG.listSecretKeys())
			if (email.equals(u.get(0).getEmailName()))
				fpr = u.getPrimaryKey().getFingerprint();
		return fpr;
	}

	/**
	 * Runs gpg's --edit-key on a key, with the commands and answers as the lines of its command input.
	 */
	public void edit(String fpr, String passphrase, String... lines) throws Exception {
		feed(String.join("\n", lines) + "\n", gpg, "--batch", "--passphrase", passphrase, "--command-fd", "0", "--edit-key", fpr);
		GnuPG.updateKeys();
	}

	// GnuPGOutput
	public int outputFor = OUTPUT_NONE, validity = -99, reason = -1;
	public String name, id, fingerprint;
	public long time;

	public void clear() {
		name = id = fingerprint = null;
		validity = -99;
		reason = -1;
		time = 0;
	}

	public GnuPGName getPublicKeyName() {
		return name == null ? null : new GnuPGName(name, id);
	}

	public void setFingerprint(String sFingerprint) {
		fingerprint = sFingerprint;
	}

	public void setOutputFor(int iOutput) {
		outputFor = iOutput;
	}

	public void setPublicKeyName(String sName, String sID) {
		name = sName;
		id = sID;
	}

	public void setPublicKeyValidity(int iValidity) {
		validity = iValidity;
	}

	public void setSignatureTime(long lTime) {
		time = lTime;
	}

	public void setVerifiedReason(int iReason) {
		reason = iReason;
	}

	// GnuPGInput
	public String passphrase;
	public final List<String> lines = new LinkedList<String>(), asked = new LinkedList<String>(), userNames = new LinkedList<String>();
	public int inputReason = -1;

	public final Map<String, String> answers = new HashMap<String, String>();

	public String getLine(String sObject) {
		asked.add(sObject);
		if (answers.containsKey(sObject))
			return answers.get(sObject);
		return lines.isEmpty() ? null : lines.remove(0);
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setReason(String sReason) {
	}

	public void setReason(int reason) {
		inputReason = reason;
	}

	public void setUserName(String sName) {
		userNames.add(sName);
	}
}
