/*
 * Keeps signing data in signing.xml: a serial number, a public key and the SigUKey entry. Like
 * BaseConf, it caches one instance in a field shared by getInstance, which reports load errors,
 * and getInstanceSilent, which ignores them. getSignString joins all entries except SigUKey, so
 * that entry can change without changing the string.
 */
package de.solvirix.StrongRoom.Client.Config;

import de.solvirix.StrongRoom.Crypto.CryptoBackend;

import java.io.IOException;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.LinkedList;
import java.util.List;

public class SigningConf extends AbstractConf {
	// signing propertys
	private static final String   SRP_SIGNING_SERIAL   	= "StrongRoom.Signing.Serial";
	private static final String   SRP_SIGNING_PUBKEY   	= "StrongRoom.Signing.PubKey";
	private static final String   SRP_SIGNING_SIGUKEY  	= "StrongRoom.Signing.SigUKey";
	
	private static SigningConf signingconf = null;

	public static SigningConf getInstance() throws InvalidPropertiesFormatException, IOException {
		if (signingconf != null) {
			return signingconf;
		} else {
			return signingconf = new SigningConf();
		}
		
	}
	
	public static SigningConf getInstanceSilent() {
		if (signingconf != null) {
			return signingconf;
		} else {
			return signingconf = new SigningConf(true);
		}
		
	}

	private SigningConf() throws InvalidPropertiesFormatException, IOException {
		super();
	}
	
	private SigningConf(boolean silent) {
		super(silent);
	}

	public String getConfName() {
		return "signing";
	}
	
	public long getSerial() {
		// A missing entry gives 0, and text that is not a whole number in long range throws
		// NumberFormatException.
		return Long.parseLong(prop.getProperty(SRP_SIGNING_SERIAL, "0"));
	}
	
	public void setSerial(long serial) {
		prop.setProperty(SRP_SIGNING_SERIAL, Long.toString(serial));
	}
	
	public String getPubKey() {
		return prop.getProperty(SRP_SIGNING_PUBKEY, "");
	}
	
	public void setPubKey(String pubKey) {
		prop.setProperty(SRP_SIGNING_PUBKEY, pubKey);
	}
	
	public String getSignUKey() {
		return prop.getProperty(SRP_SIGNING_SIGUKEY, "");
	}
	
	public void setSignUKey(String signMKey) {
		prop.setProperty(SRP_SIGNING_SIGUKEY, signMKey);
	}
	
	
	public CryptoBackend.ECryptoPGP_KeyType getSignKeyType() {
		return CryptoBackend.ECryptoPGP_KeyType.USER_KEY;
	};
	
	public String getSignString() {
		List<String> l = new LinkedList<String>();
		
		Enumeration<Object> keys = prop.keys();

		// Keys come from Properties in no fixed order, and buildSignString sorts them. For
		// Serial=3 and PubKey=k the result is
		// "<|StrongRoom.Signing.PubKey=k|StrongRoom.Signing.Serial=3|>".
		while(keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if(!key.equals(SigningConf.SRP_SIGNING_SIGUKEY))
				l.add(key + "=" + prop.getProperty(key));
		}
		
		return AbstractConf.buildSignString(l);
	}
}
