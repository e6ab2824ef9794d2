/*
 * Stores a public key and its fingerprint, along with one signature under SIGNING_KEY. The signed
 * content is the fingerprint followed by the key text. Only classes in this package can construct
 * it.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.HashMap;
import java.util.Map;

public class PublicKey implements ISignedRow
{
	private String fpr;
	private String pubKey;
	private String signSKey;

	PublicKey(String fpr, String pubKey, String signSKey)
	{
		this.fpr = fpr;
		this.pubKey = pubKey;
		this.signSKey = signSKey;
	}

	public String getFPR()
	{
		return fpr;
	}

	public String getPubKey()
	{
		return pubKey;
	}

	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		m.put(ECryptoPGP_KeyType.SIGNING_KEY, signSKey);
		return m;
	}

	public String[] getSignStrings() {
		return new String[] { fpr, pubKey, };
	}

	/**
	 * Any key type other than SIGNING_KEY throws IllegalArgumentException and keeps the old
	 * signature.
	 */
	public void setSigningData(ECryptoPGP_KeyType kt, String sig) {
		if (kt == ECryptoPGP_KeyType.SIGNING_KEY) {
			signSKey = sig;
		} else
			throw new IllegalArgumentException();
	}
}
