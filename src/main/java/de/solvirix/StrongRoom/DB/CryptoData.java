/*
 * Holds one encrypted payload that belongs to a CryptoEntry, together with a user key fingerprint
 * and two signatures, one under ROLE_KEY and one under USER_KEY. As an ISignedRow it supplies the
 * strings to sign and stores each signature back by key type. As an IEncryptedRow it exposes the
 * ciphertext and names MASTER_KEY and ROLE_KEY as the key types it is encrypted for.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CryptoData implements ISignedRow, IEncryptedRow {
	private CryptoEntry ce;
	private Timestamp date;
	private String enc_data;
	private String ukey_fpr;
	private String sign_rkey;
	private String sign_ukey;

	public CryptoData(CryptoEntry ce, Timestamp tstamp, String enc_data, String ukey_fpr, String sign_rkey, String sign_ukey) {
		this.ce = ce;
		// A null timestamp is replaced with the current time at construction, and that value then
		// becomes part of getSignStrings.
		this.date = (tstamp != null) ? tstamp : new Timestamp(new Date().getTime());
		this.enc_data = enc_data;
		this.ukey_fpr = ukey_fpr;
		this.sign_rkey = sign_rkey;
		this.sign_ukey = sign_ukey;
	}

	public CryptoEntry getCE()
	{
		return ce;
	}

	public Timestamp getDate()
	{
		return date;
	}

	public String getEncryptedData()
	{
		return enc_data;
	}

	public String getUKeyFPR()
	{
		return ukey_fpr;
	}

	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		m.put(ECryptoPGP_KeyType.ROLE_KEY, sign_rkey);
		m.put(ECryptoPGP_KeyType.USER_KEY, sign_ukey);
		return m;
	}

	/**
	 * Fields are signed in a fixed order: entry id, timestamp text, ciphertext, user key
	 * fingerprint. ce must be non-null here, or getId throws NullPointerException.
	 */
	public String[] getSignStrings() {
		return new String[] { Long.toString(ce.getId()),
				      date.toString(), enc_data, ukey_fpr, };
	}

	/**
	 * Builds a new set on each call, so callers may change it without affecting this row.
	 */
	public Set<ECryptoPGP_KeyType> getEncKeySet() {
		Set<ECryptoPGP_KeyType> ek = new HashSet<ECryptoPGP_KeyType>();
		ek.add(ECryptoPGP_KeyType.MASTER_KEY);
		ek.add(ECryptoPGP_KeyType.ROLE_KEY);
		return ek;
	}

	public void setEncryptedData(String enc_data)
	{
		this.enc_data = enc_data;
	}

	/**
	 * Only ROLE_KEY and USER_KEY are accepted; any other type throws IllegalArgumentException and
	 * leaves both signatures as they were.
	 */
	public void setSigningData(ECryptoPGP_KeyType kt, String sig) {
		if (kt == ECryptoPGP_KeyType.ROLE_KEY) {
			sign_rkey = sig;
		} else if (kt == ECryptoPGP_KeyType.USER_KEY) {
			sign_ukey = sig;
		} else
			throw new IllegalArgumentException();
	}
}
