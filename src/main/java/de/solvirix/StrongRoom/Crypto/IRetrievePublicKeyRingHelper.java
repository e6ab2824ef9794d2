package de.solvirix.StrongRoom.Crypto;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

/**
 * Hands over the public key ring of a key type that the backend has not stored, or null.
 */
public interface IRetrievePublicKeyRingHelper {
	/**
	 * This is asked only when neither a public nor a secret ring of that type is stored, and it
	 * may be called twice.
	 */
	public PGPPublicKeyRing getPublicKeyRing (CryptoBackend.ECryptoPGP_KeyType kt, Object userData);
}
