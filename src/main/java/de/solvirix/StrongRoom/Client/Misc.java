/*
 * Converts bytes to text as UTF-8, and passes a null input through as null.
 */
package de.solvirix.StrongRoom.Client;

import java.nio.charset.Charset;

public class Misc {

	/**
	 * convert byte array to string
	 */
	public static String b2s (byte[] byteArray) {
		if (byteArray == null) {
			return null;
		}
		return new String(byteArray, Charset.forName("UTF-8"));
	}
}
