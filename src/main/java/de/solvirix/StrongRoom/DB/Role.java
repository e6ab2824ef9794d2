/*
 * Holds one role: its id, name, description, readonly and hidden flags, and its RoleKey, with a
 * single signature under SIGNING_KEY. Constructing a Role registers it with its RoleKey, so the
 * two objects point at each other.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.HashMap;
import java.util.Map;

public class Role implements ISignedRow
{
	private long id;
	private RoleKey rKey;
	private String rKeyFPR;
	private String name;
	private String description;
	private boolean readonly;
	private boolean hidden;
	private String signSKey;

	/**
	 * Links the role key back to this role, so rKey must not be null.
	 */
	Role(long id, RoleKey rKey, String rKeyFPR, String name, String description, boolean readonly, boolean hidden, String signSKey)
	{
		this.id = id;
		this.rKey = rKey;
		this.rKeyFPR = rKeyFPR;
		this.name = name;
		this.description = description;
		this.readonly = readonly;
		this.hidden = hidden;
		this.signSKey = signSKey;
		// Runs after every field is assigned, so the RoleKey receives a fully set up Role.
		rKey.setRole(this);
	}

	public long getID()
	{
		return id;
	}

	public final RoleKey getRoleKey()
	{
		return rKey;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean getReadonly()
	{
		return readonly;
	}

	public boolean getHidden()
	{
		return hidden;
	}

	/**
	 * Both rKey.getKeyFPR() and the separate rKeyFPR field are signed, so each value is covered
	 * even if the two differ. The order is id, those two fingerprints, name, description,
	 * readonly, hidden.
	 */
	public String[] getSignStrings() {
		return new String[] { Long.toString(id),
				      rKey.getKeyFPR(), rKeyFPR, name, description,
				      Boolean.toString(readonly),
				      Boolean.toString(hidden), };
	}

	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		m.put(ECryptoPGP_KeyType.SIGNING_KEY, signSKey);
		return m;
	}

	/**
	 * Any key type other than SIGNING_KEY throws IllegalArgumentException.
	 */
	public void setSigningData(ECryptoPGP_KeyType kt, String sig) {
		if (kt == ECryptoPGP_KeyType.SIGNING_KEY) {
			signSKey = sig;
		} else
			throw new IllegalArgumentException();
	}
}
