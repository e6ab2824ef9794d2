/*
 * Holds a signing public key under a serial number, with one signature under MASTER_KEY.
 * getSignKeyMap reports that signature. setSigningData replaces it, but throws
 * IllegalArgumentException for any other key type.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.HashMap;
import java.util.Map;

public class SigningKey implements ISignedRow
{
	private long serial;
	private String pubKey;
	private String signMKey;

	SigningKey(long serial, String pubKey, String signMKey)
	{
		this.serial = serial;
		this.pubKey = pubKey;
		this.signMKey = signMKey;
	}

	public long getSerial()
	{
		return serial;
	}

	public String getPubKey()
	{
		return pubKey;
	}

	/**
	 * Example: serial 3 gives the strings "3" and the public key text, in that order.
	 */
	public String[] getSignStrings() {
		return new String[] { Long.toString(serial), pubKey, };
	}

	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		// Builds a new map on each call, so changes to it do not reach signMKey.
		m.put(ECryptoPGP_KeyType.MASTER_KEY, signMKey);
		return m;
	}

	public void setSigningData(ECryptoPGP_KeyType kt, String sig) {
		if (kt == ECryptoPGP_KeyType.MASTER_KEY) {
			signMKey = sig;
		} else
			throw new IllegalArgumentException();
	}
}
