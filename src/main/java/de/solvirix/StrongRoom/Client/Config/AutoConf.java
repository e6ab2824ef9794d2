/*
 * Loads an "auto" settings set whose location comes from DNS. getFileName asks for the TXT record
 * "_AutoConf._StrongRoom", and the inherited constructor opens the returned text, as a URL when it
 * contains "://". Read-only getters expose the database URL and master key entries, and both
 * signing methods return null.
 */
package de.solvirix.StrongRoom.Client.Config;

import de.solvirix.StrongRoom.Crypto.CryptoBackend;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.InvalidPropertiesFormatException;
import java.util.NoSuchElementException;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class AutoConf extends AbstractConf {
	private static AutoConf autoconf = null;
	
	String acPath;
	
	public static AutoConf getInstance() throws InvalidPropertiesFormatException, IOException {
		if (autoconf != null) {
			return autoconf;
		} else {
			return autoconf = new AutoConf();
		}
		
	}
	
	private AutoConf() throws InvalidPropertiesFormatException, IOException {
		super();
	}
	
	/**
	 * Only the first TXT answer is used, with its quotes removed. Any lookup failure becomes an
	 * unchecked NoSuchElementException, which escapes the constructor and getInstance.
	 */
	public String getFileName() {
		
		try {
			Lookup l = new Lookup("_AutoConf._StrongRoom",Type.TXT);
			l.setResolver(new SimpleResolver());

			l.run();
			if(l.getResult() == Lookup.SUCCESSFUL) {
				if(l.getAnswers().length < 1)
					throw new NoSuchElementException();
	
				acPath = l.getAnswers()[0].rdataToString().replaceAll("\"", "");
				
				return acPath;
			} else {
				throw new NoSuchElementException();
			}
			
		} catch (TextParseException e) {
			throw new NoSuchElementException();
		} catch (UnknownHostException e) {
			throw new NoSuchElementException();
		}

	}
	
	public String getConfName() {
		return "auto";
	}
	
	/**
	 * The property holds lines of the form name, one separator character, then the URL. For
	 * "a.D=u1\nb.D=u2" and "b.D", s is 7+3+1=11 and "u2" is returned. A missing name gives indexOf
	 * -1, so s equals the name length and "" is returned. The first occurrence anywhere in the
	 * text is taken.
	 */
	public String getDBURL(String jdbcCName) {
		String p = prop.getProperty("StrongRoom.Config.DB.URL", "");
		int s = p.indexOf(jdbcCName) + jdbcCName.length() + 1;
		
		if(s < jdbcCName.length() + 1)
			return "";
		
		int e = p.indexOf("\n", s);
		
		if (e>0)
			return p.substring(s, e);
		else
			return p.substring(s);
	}

	public String getMasKeyFPR() {
		return prop.getProperty("StrongRoom.Config.PGP.MasterKey.FPR", "");
	}
	
	public String getMasKeyData() {
		return prop.getProperty("StrongRoom.Config.PGP.MasterKey.Data", "");
	}
	
	public CryptoBackend.ECryptoPGP_KeyType getSignKeyType() {
		return null;
	}
	
	public String getSignString() {
		return null;
	}

}
