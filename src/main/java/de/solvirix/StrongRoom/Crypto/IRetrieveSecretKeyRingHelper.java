package de.solvirix.StrongRoom.Crypto;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Hands over the secret key ring of a key type that the backend has not stored, or null.
 */
public interface IRetrieveSecretKeyRingHelper {
	/**
	 * This is asked only when no secret ring of that type is stored, and its result is not kept.
	 */
	public PGPSecretKeyRing getSecretKeyRing (CryptoBackend.ECryptoPGP_KeyType kt, Object userData);
}
