package de.solvirix.StrongRoom.Crypto;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Asks the user for the passphrase of a secret key; null when the user cancels.
 */
public interface IPassphraseRequest {
	/**
	 * userMustConfirm is true for signing and false for decryption; pubKey is the key shown to the
	 * user.
	 */
	public String getPassphrase (String purpose, boolean userMustConfirm, PGPPublicKey pubKey, Object userData);
	/**
	 * Forgets a remembered passphrase, so that the next request asks again.
	 */
	public void clearInput ();
}
