/*
 * Describes one stored entry: its Customer and Role, subject and description, the exportable,
 * readonly and hidden flags, a role key fingerprint, a user key fingerprint, and signatures under
 * the role key and the user key. getSignStrings builds the list of fields to sign. setSigningData
 * and getSignKeyMap store and return the signature for each of the two key types. The copy
 * constructor takes every field except the signatures.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.HashMap;
import java.util.Map;

public class CryptoEntry implements ISignedRow {
	private long id = -1L;
	private Customer customer;
	private String subject;
	private String description;
	private Role role;
	private String rkey_fpr;
	private Boolean exportable;
	private Boolean readonly;
	private Boolean hidden;
	private String ukey_fpr;
	private String sign_rkey;
	private String sign_ukey;

	/**
	 * Copies each field of ce but leaves both signatures null, so getSignKeyMap on the copy maps
	 * both key types to null until setSigningData is called.
	 */
	public CryptoEntry(CryptoEntry ce) {
		id = ce.getId();
		customer = ce.getCustomer();
		subject = ce.getSubject();
		description = ce.getDescription();
		role = ce.getRole();
		rkey_fpr = ce.getRKey_FPR();
		exportable = ce.isExportable();
		readonly = ce.isReadonly();
		hidden = ce.isHidden();
		ukey_fpr = ce.getUKeyFPR();
		sign_rkey = null;
		sign_ukey = null;
	}

	public CryptoEntry(long id, Customer customer, String subject, String description,
			Role role, String rkey_fpr, Boolean exportable, Boolean readonly,
			Boolean hidden, String ukey_fpr, String sign_rkey, String sign_ukey) {
		super();
		this.id = id;
		this.customer = customer;
		this.subject = subject;
		this.description = description;
		this.role = role;
		this.rkey_fpr = rkey_fpr;
		this.exportable = exportable;
		this.readonly = readonly;
		this.hidden = hidden;
		this.ukey_fpr = ukey_fpr;
		this.sign_rkey = sign_rkey;
		this.sign_ukey = sign_ukey;
	}

	public long getId() {
		return id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public Role getRole() {
		return role;
	}

	public String getRKey_FPR() {
		return rkey_fpr;
	}

	public Boolean isExportable() {
		return exportable;
	}

	public Boolean isReadonly() {
		return readonly;
	}

	public Boolean isHidden() {
		return hidden;
	}

	public String getUKeyFPR() {
		return ukey_fpr;
	}

	/**
	 * The role key fingerprint signed here comes from role.getRoleKey(), not from the rkey_fpr
	 * field. The flags are unboxed for Boolean.toString, so a null flag throws
	 * NullPointerException, as do a null customer or role. Example: id 7 and exportable true give
	 * "7" and "true".
	 */
	public String[] getSignStrings() {
		return new String[] { Long.toString(id), Long.toString(customer.getId()),
				      subject, description, role.getRoleKey().getKeyFPR(),
				      Boolean.toString(exportable),
				      Boolean.toString(readonly),
				      Boolean.toString(hidden),
				      ukey_fpr, };
	}

	/**
	 * These setters change values that getSignStrings returns, while the stored signatures stay as
	 * they are.
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Builds a new map on each call; a signature that was never set appears as a null value, not
	 * as a missing key.
	 */
	public Map<ECryptoPGP_KeyType, String> getSignKeyMap() {
		Map<ECryptoPGP_KeyType, String> m = new HashMap<ECryptoPGP_KeyType, String>();
		m.put(ECryptoPGP_KeyType.ROLE_KEY, sign_rkey);
		m.put(ECryptoPGP_KeyType.USER_KEY, sign_ukey);
		return m;
	}

	/**
	 * Only ROLE_KEY and USER_KEY are accepted; any other type throws IllegalArgumentException.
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
