/*
 * Links a user key, given by its fingerprint, to a role id and a role key fingerprint. It carries
 * two signatures, one under ROLE_KEY and one under SIGNING_KEY. getSignStrings offers the same
 * three strings for either key type.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.HashMap;
import java.util.Map;

public class UserRole implements ISignedRow
{
	private String userKeyFPR;
	private long roleID;
	private String rKeyFPR;
	private String signSKey;
	private String signRKey;

	UserRole(String userKeyFPR, long roleID, String rKeyFPR, String signSKey, String signRKey)
	{
		this.userKeyFPR = userKeyFPR;
		this.roleID = roleID;
		this.rKeyFPR = rKeyFPR;
		this.signSKey = signSKey;
		this.signRKey = signRKey;
	}

	public String getUserKeyFPR()
	{
		return userKeyFPR;
	}

	public long getRoleID()
	{
		return roleID;
	}

	/**
	 * The order is user key fingerprint, role id as decimal text, role key fingerprint; for
	 * example, role id 12 becomes "12".
	 */
	public String[] getSignStrings() {
		return new String[] { userKeyFPR, Long.toString(roleID), rKeyFPR, };
	}

	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		m.put(ECryptoPGP_KeyType.ROLE_KEY, signRKey);
		m.put(ECryptoPGP_KeyType.SIGNING_KEY, signSKey);
		return m;
	}

	/**
	 * ROLE_KEY replaces signRKey and SIGNING_KEY replaces signSKey; any other type throws
	 * IllegalArgumentException.
	 */
	public void setSigningData(ECryptoPGP_KeyType kt, String sig) {
		if (kt == ECryptoPGP_KeyType.ROLE_KEY) {
			signRKey = sig;
		} else if (kt == ECryptoPGP_KeyType.SIGNING_KEY) {
			signSKey = sig;
		} else
			throw new IllegalArgumentException();
	}
}
