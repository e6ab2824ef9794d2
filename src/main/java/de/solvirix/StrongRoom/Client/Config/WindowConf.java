/*
 * Stores window position, size, list collapse, highlight and debug flags in window.xml. Its only
 * constructor is the silent one, so a missing or unreadable file leaves the map empty and every
 * getter returns its default. Both signing methods return null.
 */
package de.solvirix.StrongRoom.Client.Config;

import de.solvirix.StrongRoom.Crypto.CryptoBackend;

public class WindowConf extends AbstractConf {
	private static final String SRP_WINDOW_X = "StrongRoom.Window.x";
	private static final String SRP_WINDOW_Y = "StrongRoom.Window.y";
	private static final String SRP_WINDOW_WIDTH = "StrongRoom.Window.width";
	private static final String SRP_WINDOW_HEIGHT = "StrongRoom.Window.height";
	private static final String SRP_WINDOW_DEBUG = "StrongRoom.Window.debug";
	private static final String SRP_WINDOW_COLLAPSELIST = "StrongRoom.Window.collapselist";
	private static final String SRP_WINDOW_HIGHLIGHTALL = "StrongRoom.Window.highlightall";
	
	protected static String confname = "window";
	/**
	 * This class's own cache field, which hides the inherited static conf of the same name.
	 */
	private static WindowConf conf = null;
	
	public static WindowConf getInstance() {
		if (conf != null) {
			return conf;
		} else {
			return conf = new WindowConf(true);
		}
		
	}
	
	private WindowConf(boolean silent) {
		super(true);
	}
	
	public String getConfName() {
		return "window";
	}

	/**
	 * Returns {x, y, width, height}, which is {0, 0, 800, 600} for an empty map. If only some keys
	 * are present, each missing one takes the same default, and a non-integer value throws
	 * NumberFormatException.
	 */
	public int[] getWindowBounds() {
		int[] dim = new int[4];

		// lets determine that stuff
		if(prop.isEmpty()) {
			// give it some defaults
			dim[0] = 0;
			dim[1] = 0;
			dim[2] = 800;
			dim[3] = 600;
			
		} else {
			dim[0] = Integer.parseInt(prop.getProperty(SRP_WINDOW_X, "0"));
			dim[1] = Integer.parseInt(prop.getProperty(SRP_WINDOW_Y, "0"));
			dim[2] = Integer.parseInt(prop.getProperty(SRP_WINDOW_WIDTH, "800"));
			dim[3] = Integer.parseInt(prop.getProperty(SRP_WINDOW_HEIGHT, "600"));
		}
		
		return dim;
	}
	
	/**
	 * The empty-map branch gives the same false as the per-key default.
	 */
	public boolean getCollapseList() {
		boolean collapse = false;

		// lets determine that stuff
		if(prop.isEmpty()) {
			// give it some defaults
			collapse = false;
		} else {
			collapse = Boolean.parseBoolean(prop.getProperty(SRP_WINDOW_COLLAPSELIST, "false"));
		}

		return collapse;
	}
	
	public boolean getHighLightAll() {
		boolean highlight = false;

		// lets determine that stuff
		if(prop.isEmpty()) {
			// give it some defaults
			highlight = false;
		} else {
			highlight = Boolean.parseBoolean(prop.getProperty(SRP_WINDOW_HIGHLIGHTALL, "false"));
		}

		return highlight;
	}

	/**
	 * Reads indices 0 to 3 in the order getWindowBounds returns them, so the array needs at least
	 * four entries.
	 */
	public void setWindowBounds(int[] dim) {
		prop.setProperty(SRP_WINDOW_X, Integer.toString(dim[0]));
		prop.setProperty(SRP_WINDOW_Y, Integer.toString(dim[1]));
		prop.setProperty(SRP_WINDOW_WIDTH, Integer.toString(dim[2]));
		prop.setProperty(SRP_WINDOW_HEIGHT, Integer.toString(dim[3]));
	}
	
	public void setCollapseList(boolean collapse) {
		prop.setProperty(SRP_WINDOW_COLLAPSELIST, Boolean.toString(collapse));
	}
	
	public void setHighlightAll(boolean highlight) {
		prop.setProperty(SRP_WINDOW_HIGHLIGHTALL, Boolean.toString(highlight));
	}
	
	public boolean getDebug() {
		// parseBoolean is true only for "true" in any case, so the "0" default and any other text
		// give false.
		return Boolean.parseBoolean(prop.getProperty(SRP_WINDOW_DEBUG, "0"));
	}
	
	public CryptoBackend.ECryptoPGP_KeyType getSignKeyType() {
		return null;
	};
	
	public String getSignString() {
		return null;
	}
}
