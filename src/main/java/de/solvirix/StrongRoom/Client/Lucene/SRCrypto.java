/*
 * Encrypts and decrypts the byte contents of index files for one role. Output is encrypted for
 * both the master key type and the role key type. Input is decrypted with the role's own key. That
 * key is first decrypted with the user key and a passphrase, then kept in roleKey for later calls.
 */
package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.Misc;
import de.solvirix.StrongRoom.Client.SWT.PassphraseDialog;
import de.solvirix.StrongRoom.Crypto.CryptoBackend;
import de.solvirix.StrongRoom.Crypto.IRetrievePublicKeyRingHelper;
import de.solvirix.StrongRoom.Crypto.IRetrieveSecretKeyRingHelper;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRPublicKeyNotFoundException;
import de.solvirix.StrongRoom.Exception.SRSecretKeyNotFoundException;

public class SRCrypto {
	Crypto crypto;
	Role role;
	IRetrievePublicKeyRingHelper pubHelper;
	IRetrieveSecretKeyRingHelper secHelper;
	Object userData;
	
	String roleKey;

	public SRCrypto(Crypto crypto, Role role, IRetrievePublicKeyRingHelper pubHelper, IRetrieveSecretKeyRingHelper secHelper, Object userData) {
		this.crypto = crypto;
		this.role = role;
		this.pubHelper = pubHelper;
		this.secHelper = secHelper;
		this.userData = userData;

		this.roleKey = null; //! needs the passphrase, so it is decrypted lazily on first input.
	}

	public byte[] encryptOutput(byte[] b) throws SRPublicKeyNotFoundException, SRGenericCryptoEngineException {
		// The data is encrypted for both key types in one call, with the public keys found through
		// pubHelper.
		CryptoBackend.ECryptoPGP_KeyType[] ka = { CryptoBackend.ECryptoPGP_KeyType.MASTER_KEY, CryptoBackend.ECryptoPGP_KeyType.ROLE_KEY };

		return crypto.encrypt(ka, b, pubHelper, userData);
	}
	public byte[] decryptInput(byte[] b) throws SRSecretKeyNotFoundException, SRGenericCryptoEngineException {
		// Only the first call fetches the passphrase via PassphraseDialog and decrypts the role
		// key; later calls reuse roleKey.
		if (roleKey == null) {
			roleKey = Misc.b2s(crypto.decrypt(CryptoBackend.ECryptoPGP_KeyType.USER_KEY, role.getRoleKey().getEncryptedData().getBytes(), PassphraseDialog.get(), null, userData));
		}

		return crypto.decrypt(roleKey, b, userData);
	}
}
