/*
 * Main client settings kept in base.xml: database driver, URL, credentials and credential method,
 * secret and master key data, and a signature entry. One instance is cached in a static field, and
 * getInstance reports load errors while getInstanceSilent ignores them. dispose drops the cache so
 * the next call rereads the file. getSignString builds the text from every entry except the
 * signature itself.
 */
package de.solvirix.StrongRoom.Client.Config;

import de.solvirix.StrongRoom.Crypto.CryptoBackend;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.LinkedList;
import java.util.List;

public class BaseConf extends AbstractConf {	
	// StrongRoom base config propertys
	public static final String  SRP_CONFIG_DB_JDBC 	   	= "StrongRoom.Config.DB.JDBC";
	public static final String  SRP_CONFIG_DB_URL 	   	= "StrongRoom.Config.DB.URL";
	public static final String  SRP_CONFIG_DB_CREDMETHOD	= "StrongRoom.Config.DB.CredentialMethod";
	public static final String  SRP_CONFIG_DB_USERNAME  	= "StrongRoom.Config.DB.Username";
	public static final String  SRP_CONFIG_DB_PASSWORD  	= "StrongRoom.Config.DB.Password";
	public static final String  SRP_CONFIG_SECKEY_FPR   	= "StrongRoom.Config.PGP.SecretKey.FPR";
	public static final String  SRP_CONFIG_SECKEY_METHOD	= "StrongRoom.Config.PGP.SecretKey.Method";
	public static final String  SRP_CONFIG_SECKEY_GPGBIN	= "StrongRoom.Config.PGP.SecretKey.GnuPG";
	public static final String  SRP_CONFIG_SECKEY_DATA	= "StrongRoom.Config.PGP.SecretKey.Data";
	public static final String  SRP_CONFIG_MASKEY_FPR   	= "StrongRoom.Config.PGP.MasterKey.FPR";
	public static final String  SRP_CONFIG_MASKEY_DATA   = "StrongRoom.Config.PGP.MasterKey.Data";
	public static final String  SRP_CONFIG_SIGNATURE  	= "StrongRoom.Config.Signature";
	
	public enum EDBCredentialMethod {ENCRYPTED, NONE, ASK};
	public enum ESecretKeySource {PLAIN, GNUPG};
	
	private static BaseConf baseconf = null;
	
	/**
	 * getInstance and getInstanceSilent fill the same field, so whichever runs first decides how
	 * load errors are handled. A throwing constructor leaves the field null, so the next call
	 * tries again.
	 */
	public static BaseConf getInstance() throws InvalidPropertiesFormatException, IOException {
		if (baseconf != null) {
			return baseconf;
		} else {
			return baseconf = new BaseConf();
		}
		
	}
	
	public static BaseConf getInstanceSilent() {
		if (baseconf != null) {
			return baseconf;
		} else {
			return baseconf = new BaseConf(true);
		}
		
	}
	
	private BaseConf() throws InvalidPropertiesFormatException, IOException {
		super();
	}
	
	private BaseConf(boolean silent) {
		super(silent);
	}
	
	public static void dispose() {
		baseconf = null;
	}
	
	public String getConfName() {
		return "base";
	}
	
	/**
	 * Looks for base.xml directly, which matches getFileName because getConfName returns "base".
	 */
	public static boolean confFileExists() {
		File f = new File(AbstractConf.getDirName() + "base.xml");
		return f.exists();
	}
	
	
	// Getter and setter
	public EDBCredentialMethod getDBCredentialMethod() {
		// A missing entry gives ASK on every system. Only an unrecognised stored name makes
		// valueOf throw, and then Windows gets NONE and other systems get ASK.
		try {
			return EDBCredentialMethod.valueOf(prop.getProperty(SRP_CONFIG_DB_CREDMETHOD, EDBCredentialMethod.ASK.name()));
		}catch(Exception e) {
			if(System.getProperty("os.name").contains("Windows"))
				return EDBCredentialMethod.NONE;
			else 
				return EDBCredentialMethod.ASK;
		}
	}
	
	public void setDBCredentialMethod(EDBCredentialMethod cm) {
		prop.setProperty(SRP_CONFIG_DB_CREDMETHOD, cm.name());
	}
	
	public String getDBJDBC() {
		return prop.getProperty(SRP_CONFIG_DB_JDBC, "net.sourceforge.jtds.jdbc.Driver");
	}

	public void setDBJDBC(String jdbc) {
		prop.setProperty(SRP_CONFIG_DB_JDBC, jdbc);
	}
	
	/**
	 * The default URL follows the credential method. NONE points at the ODBC source, and any other
	 * method points at a jTDS SQL Server URL whose %DB_USERNAME% and %DB_PASSWORD% placeholders
	 * are left in the text.
	 */
	public String getDBURL() {
		if(this.getDBCredentialMethod() == EDBCredentialMethod.NONE)
			return prop.getProperty(SRP_CONFIG_DB_URL, "jdbc:odbc:StrongRoom");
		else
			return prop.getProperty(SRP_CONFIG_DB_URL, "jdbc:jtds:sqlserver://strongroom-db-host/StrongRoom;progName=StrongRoom;user=%DB_USERNAME%;password=%DB_PASSWORD%");
	}
	
	public void setDBURL(String url) {
		prop.setProperty(SRP_CONFIG_DB_URL, url);
	}
	
	public String getDBUsername() {
		return prop.getProperty(SRP_CONFIG_DB_USERNAME, "");
	}
	
	public void setDBUsername(String username) {
		// null becomes "" here and in setDBPassword because Properties, being a Hashtable, throws
		// on null values. The other setters pass their argument unchanged.
		prop.setProperty(SRP_CONFIG_DB_USERNAME, (username == null ? "" : username));
	}
	
	public String getDBPassword() {
		return prop.getProperty(SRP_CONFIG_DB_PASSWORD, "");
	}
	
	public void setDBPassword(String password) {
		prop.setProperty(SRP_CONFIG_DB_PASSWORD, (password == null ? "" : password));
	}
	
	public String getSecretKeyFPR() {
		return prop.getProperty(SRP_CONFIG_SECKEY_FPR, "");
	}
	
	public void setSecretKeyFPR(String fpr) {
		prop.setProperty(SRP_CONFIG_SECKEY_FPR, fpr);
	}

	public ESecretKeySource getSecretKeyKeyMethod() {
		// A missing entry and an unrecognised entry both give GNUPG.
		try {
			return ESecretKeySource.valueOf(prop.getProperty(SRP_CONFIG_SECKEY_METHOD, ESecretKeySource.GNUPG.name()));
		} catch (Exception e) {
			return BaseConf.ESecretKeySource.GNUPG;
		}
	}
	
	public void setSecretKeyKeyMethod(ESecretKeySource km) {
		prop.setProperty(SRP_CONFIG_SECKEY_METHOD, km.name());
	}
	
	public String getSecretKeyGPGBin() {
		return prop.getProperty(SRP_CONFIG_SECKEY_GPGBIN, "gpg");
	}
	
	public void setSecretKeyGPGBin(String gpg) {
		prop.setProperty(SRP_CONFIG_SECKEY_GPGBIN, gpg);
	}
	
	public String getSecretKeyData() {
		return prop.getProperty(SRP_CONFIG_SECKEY_DATA, "");
	}
	
	public void setSecretKeyData(String data) {
		prop.setProperty(SRP_CONFIG_SECKEY_DATA, data);
	}

	
	public String getMasKeyFPR() {
		return prop.getProperty(SRP_CONFIG_MASKEY_FPR, "");
	}
	
	public void setMasKeyFPR(String fpr) {
		prop.setProperty(SRP_CONFIG_MASKEY_FPR, fpr);
	}
	
	public String getMasKeyData() {
		return prop.getProperty(SRP_CONFIG_MASKEY_DATA, "");
	}
	
	public void setMasKeyData(String data) {
		prop.setProperty(SRP_CONFIG_MASKEY_DATA, data);
	}
	
	public String getSignature() {
		return prop.getProperty(SRP_CONFIG_SIGNATURE, "");
	}
	
	public void setSignature(String sig) {
		prop.setProperty(SRP_CONFIG_SIGNATURE, sig);
	}
	
	public CryptoBackend.ECryptoPGP_KeyType getSignKeyType() {
		return CryptoBackend.ECryptoPGP_KeyType.USER_KEY;
	};
	
	public String getSignString() {
		// Every key except Signature is added as key=value, so changing any other setting changes
		// the string while the signature entry does not. Properties.keys has no fixed order, which
		// buildSignString evens out by sorting.
		List<String> l = new LinkedList<String>();
		
		Enumeration<Object> keys = prop.keys();

		while(keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if(!key.equals(BaseConf.SRP_CONFIG_SIGNATURE))
				l.add(key + "=" + prop.getProperty(key));
		}
		
		return AbstractConf.buildSignString(l);
	}

}
