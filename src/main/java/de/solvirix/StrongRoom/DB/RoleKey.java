/*
 * Holds a role key's fingerprint, public key and encrypted key text, plus the Role that links
 * itself here through setRole. As an IEncryptedRow it is read-only: getEncryptedData returns the
 * stored key, while getEncKeySet and setEncryptedData throw IllegalAccessError.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.Set;

public class RoleKey implements IEncryptedRow
{
	/**
	 * Stays null until a Role is constructed with this key.
	 */
	private Role role = null;
	private String keyFPR;
	private String pKey;
	private String encKey;

	RoleKey(String keyFPR, String pKey, String encKey)
	{
		this.keyFPR = keyFPR;
		this.pKey = pKey;
		this.encKey = encKey;
	}

	protected void setRole(Role role)
	{
		this.role = role;
	}

	public String getKeyFPR()
	{
		return keyFPR;
	}

	public String getPublicKey()
	{
		return pKey;
	}

	public Role getRole()
	{
		return role;
	}

	public Set<ECryptoPGP_KeyType> getEncKeySet() {
		throw new java.lang.IllegalAccessError();
	}

	public String getEncryptedData()
	{
		return encKey;
	}

	public void setEncryptedData(String enc_data)
	{
		throw new java.lang.IllegalAccessError();
	}
}
