package de.solvirix.StrongRoom.Client;

public class SRVersion {
	/**
	 * StrongRoom Version String
	 */
	public static final String VERSION_STRING = "0.5";
}
