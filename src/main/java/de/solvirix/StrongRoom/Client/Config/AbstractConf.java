/*
 * Base for XML-backed settings stores. Each subclass names its file through getConfName, the
 * constructor reads that file into the shared prop map, subclass getters and setters work on that
 * map, and saveConfig writes it back. getFileName builds the path from getDirName. getSignString
 * and buildSignString turn the settings into one sorted text used for signing.
 */
package de.solvirix.StrongRoom.Client.Config;

import de.solvirix.StrongRoom.Crypto.CryptoBackend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class AbstractConf {
	protected Properties prop = new Properties();

	protected static AbstractConf conf = null;
	public abstract String getConfName();
	/**
	 * Uses the SRHOME environment variable when it is set, otherwise user.home plus ".StrongRoom",
	 * and always appends a separator.
	 */
	public static String getDirName() {
		// setup pathsep for windows and unix based systems
		String sep = System.getProperty("file.separator");
			
		// get config directory
		return (System.getenv().get("SRHOME") != null ? System.getenv().get("SRHOME") : System.getProperty("user.home") + sep + ".StrongRoom")+ sep;
	}

	public String getFileName() {
		return getDirName() + getConfName() + ".xml";
		
	}
	
	/**
	 * getFileName is called here, so an override runs before the subclass's own field
	 * initializers. Names containing "://" are opened as a URL and others as a local file.
	 */
	public AbstractConf() throws InvalidPropertiesFormatException, IOException {
		// initialize streams
		String fn = this.getFileName();
		InputStream xmlStream;
		if(fn.contains("://")) {
			URL u = new URL(fn);
			xmlStream = u.openStream();
		} else {
			xmlStream = new FileInputStream(this.getFileName());
		}
		
		try {
			// and read rpops
			prop.loadFromXML(xmlStream);
		}
		finally {
			xmlStream.close();
		}
	}
	
	/**
	 * Any failure, such as a missing file, is swallowed, so the getters fall back to their
	 * defaults.
	 */
	public AbstractConf(boolean silent) {
		try {
			// initialize streams
			InputStream xmlStream = new FileInputStream(this.getFileName());
			try {
				// and read rpops
				prop.loadFromXML(xmlStream);
			}
			finally {
				xmlStream.close();
			}
		} catch (Exception e) {} 
	}

	/**
	 * Loads into the existing map without clearing it, so keys missing from the file keep their
	 * old values. Unlike the constructor, it opens only local files.
	 */
	public void reload() throws InvalidPropertiesFormatException, IOException {
		// initialize streams
		InputStream xmlStream = new FileInputStream(this.getFileName());
		try {
			// and read rpops
			prop.loadFromXML(xmlStream);
		}
		finally {
			xmlStream.close();
		}
	}

	public void saveConfig() throws IOException {
		// make directory if not existent
		(new File(getDirName())).mkdir();

		// initialize streams
		OutputStream xmlStream = new FileOutputStream(this.getFileName());
		try {
			// and write rpops
			prop.storeToXML(xmlStream, null);
		}
		finally {
			xmlStream.close();
		}
	}
	
	public void saveConfigSilent() {
		try {
			// make directory if not existent
			(new File(getDirName())).mkdir();

			// initialize streams
			OutputStream xmlStream = new FileOutputStream(this.getFileName());
			try {
				// and write rpops
				prop.storeToXML(xmlStream, null);
			}
			finally {
				xmlStream.close();
			}
			
		} catch (Exception e) {}

	}
	
	
	public abstract CryptoBackend.ECryptoPGP_KeyType getSignKeyType();
	public abstract String getSignString();
	
	/**
	 * Sorts the caller's list in place and then joins it, so ["b=2","a=1"] gives "<|a=1|b=2|>".
	 * Carriage returns are stripped last, so CRLF and LF line endings in values give the same
	 * text.
	 */
	public static String buildSignString(List<String> l) {
		Collections.sort(l);
		String sign = "<|";
		for (Iterator<String> i = l.iterator(); i.hasNext();) {
			sign += i.next() + "|";
		} 
		sign += ">";
		
		return sign.replaceAll("\r","");
	}
}
