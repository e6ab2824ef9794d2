/*
 * Builds a localized SWT menu bar for a shell. It keeps the items it creates in a map keyed by int
 * flags, so callers can enable, disable, query and wire them by flag or by an OR-combined mask.
 * Separators and the Quick Search cascade entry are left out of the map. The constructor creates
 * the bar and its five drop-downs, fills them, and then installs the bar on the shell. Every later
 * call works only through the map. getItemListeners captures the Selection listeners of all items,
 * and setItemListeners puts such a capture back.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * localized MainMenu Class
 * 
 * create Menupoints with references, so they can be enabled or disabled at any time.
 * 
 *
 */
public class MainMenu {
	/**
	 * m is the bar itself, and the others are the drop-downs that its cascade headers open. All
	 * are assigned once, in addMenuItems.
	 */
	private Menu m = null,
	mFile = null;
	private Menu mEdit = null,
	mView = null;
	private Menu mTools = null,
	mHelp = null;
	/**
	 * Set only by getInstance, so a menu built directly with new is not stored here.
	 */
	private static MainMenu mainmenu = null; 
	
	private final StrongRoomL10N l10n = StrongRoomL10N.getInstance();
	
	/**
	 * Flags ITEM_FILE through ITEM_FIND each have a single bit. ITEM_TOOLS and the later flags
	 * carry several bits that overlap the single-bit ones. For example, ITEM_VIEW (0x00020064)
	 * shares 0x4, 0x20 and 0x40 with ITEM_COPY, ITEM_EXIT and ITEM_HELP.
	 */
	public static final int ITEM_FILE =     0x00000001,
	ITEM_EDIT =     0x00000002,
	ITEM_COPY =     0x00000004,
	ITEM_PASTE =    0x00000008,
	ITEM_CUT =      0x00000010,
	ITEM_EXIT =     0x00000020,
	ITEM_HELP =     0x00000040,
	ITEM_SAVE =     0x00000080,
ITEM_CLOSE =    0x00000100,
ITEM_OPEN =     0x00000200,
ITEM_CONNECT =  0x00000400,
ITEM_DISCONNECT=0x00000800,
ITEM_ABOUT =    0x00001000,
ITEM_PREFERENCES=0x00002000,
ITEM_IMPORT =   0x00004000,
ITEM_SINDEX =   0x00008000,
ITEM_FIND   =   0x00010000,
ITEM_TOOLS   =  0x000115A0,
ITEM_VIEW    =  0x00020064,
ITEM_SHOWHIDDEN=0x000400C8,
ITEM_COLLAPSELIST=0x00080190,
ITEM_CLOSETAB = 0x00100320,
ITEM_HIGHLIGHTALL = 0x00200640;

/**
 * Maps each flag to its MenuItem. It is filled only during construction and is read by every
 * public method.
 */
private Map<Integer,MenuItem> _items = new HashMap<Integer,MenuItem>();

/**
 * Creates the shared menu on the first call. Later calls return that menu and ignore their parent
 * argument.
 */
public static MainMenu getInstance(Shell parent) {
	if (mainmenu != null)
		return mainmenu;
	else {
		mainmenu = new MainMenu(parent);
		return mainmenu;
	}
}

/**
 * Create a Menu in Parent Shell
 * @param parent
 */
public MainMenu(Shell parent) {
	// The bar must exist before addMenuItems attaches cascade headers to it. It is installed on
	// the shell only after it is filled.
	m = new Menu(parent, SWT.BAR);
	addMenuItems(parent);
	parent.setMenuBar(m);
}

/**
 * @return mask with all selectable Items (enabled MenuItems)
 */
public int getItemMask() {
	// Starts at 0, so the result is 0 when no item is enabled.
	int mask=0;
	Iterator<Entry<Integer,MenuItem>> items = _items.entrySet().iterator();
	while(items.hasNext()) {
		Entry<Integer,MenuItem> item = items.next();
		// ORs in the whole key, so an enabled multi-bit flag such as ITEM_TOOLS adds all of its
		// bits to the mask.
		if (item.getValue().getEnabled())
			mask = mask | item.getKey();
	}
	return mask;
}

/**
 * Returns false for an unknown flag. For a known flag it returns the SWT selection, which matters
 * for the CHECK items in the View menu.
 */
public boolean getItemSelection(int item) {
	MenuItem _item = _items.get(item);
	if (_item == null)
		return false;
	else
		return _item.getSelection();
}

public void setItemSelection(int item, boolean selection) {
	MenuItem _item = _items.get(item);
	if (_item == null)
		return;
	else
		_item.setSelection(selection);
}
/**
 * Unknown flags are ignored without error.
 */
public void addItemListener(int item, Listener listener) {
	MenuItem _item = _items.get(item);
	if (_item == null)
		return;
	else {
		// Stores the flag as the item's data, so one shared listener can tell which item fired
		// through the event widget's getData().
		_item.setData(item);
		_item.addListener(SWT.Selection, listener); 
	}
	
}
/**
 * Unknown flags are ignored. Only Selection listeners are removed; listeners for other event types
 * stay.
 */
public void removeItemListener(int item) {
	MenuItem _item = _items.get(item);
	if (_item == null)
		return;
	else {
		for (Listener listener : _item.getListeners(SWT.Selection)) {
			_item.removeListener(SWT.Selection, listener);
		}
	}
	
}

/**
 * @param disitems mask with all selected items to disable
 */
public void disableItems(int disitems) {
	Iterator<Entry<Integer,MenuItem>> items = _items.entrySet().iterator();
	while(items.hasNext()) {
		Entry<Integer,MenuItem> item = items.next();
		// An item matches only when every bit of its key is in the mask. With mask 0x0C, ITEM_COPY
		// (0x4) and ITEM_PASTE (0x8) match, while ITEM_VIEW needs all four of its bits present.
		// Items that don't match keep their state.
		if ( (item.getKey() & disitems) == item.getKey())
			item.getValue().setEnabled(false);
	}
}
/**
 * @param enaitems mask with all selected items to enable
 */
public void enableItems(int enaitems) {
	Iterator<Entry<Integer,MenuItem>> items = _items.entrySet().iterator();
	while(items.hasNext()) {
		Entry<Integer,MenuItem> item = items.next();
		// Uses the same subset test as disableItems.
		if ( (item.getKey() & enaitems) == item.getKey())
			item.getValue().setEnabled(true);
	}
}

/** 
 * get Listeners of all MenuItems
 */
public HashMap<Integer,Listener[]> getItemListeners() {
	// Takes a snapshot of the Selection listeners for every mapped flag. An item without listeners
	// gets an empty array. The result is meant to be passed back to setItemListeners.
	HashMap<Integer,Listener[]> hashmap = new HashMap<Integer, Listener[]>();
	Iterator<Integer> it = _items.keySet().iterator();
	  while (it.hasNext()) {
		    Integer key = it.next();
		    hashmap.put(key, _items.get(key).getListeners(SWT.Selection));
	  }
	return hashmap;
}
/**
 * setListeners from a HashMap<Integer,Listener[]> 
 * @param hashmap
 */
public void setItemListeners(HashMap<Integer,Listener[]> hashmap) {
	// Only flags in the given map are touched, and each one has its listeners replaced by the
	// given array. Other items keep theirs, and flags not in this menu are skipped by the helper
	// calls. A null array value throws in the inner loop.
	Iterator<Integer> it = hashmap.keySet().iterator();
	while (it.hasNext()) {
		Integer key = it.next();
		removeItemListener(key);
		for (Listener listener : hashmap.get(key))
			addItemListener(key,listener);
	}
}
public void removeAllItemListeners() {
	Iterator<Integer> it = _items.keySet().iterator();
	  while (it.hasNext()) {
		  removeItemListener(it.next());
	  }
}
public void disableAllItems() {
	// By the subset test in disableItems, this affects only items whose key bits all lie inside
	// 0xFFFF.
	disableItems(0xFFFF);
}
public void enableAllItems() {
	enableItems(0xFFFF);
}

/**
 * Separators created here are not stored, so they cannot be reached by flag.
 */
private void addMenuFile(Shell parent) {
	MenuItem _item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("&Connect"));
	_items.put(ITEM_CONNECT,_item);
	_item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("&Disconnect"));
	_items.put(ITEM_DISCONNECT,_item);
	_item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("&Preferences"));
	_items.put(ITEM_PREFERENCES,_item);
	new MenuItem(mFile,SWT.SEPARATOR);
	_item = new MenuItem(mFile,SWT.PUSH);
	// The text after the tab only shows the shortcut. setAccelerator is what binds the key.
	_item.setText(l10n.__("&Save")+"\tCtrl+S");
	_item.setAccelerator(SWT.CTRL | 'S');
	_items.put(ITEM_SAVE,_item);
	_item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("&Close")+"\tESC");
	_item.setAccelerator(SWT.ESC);
	_items.put(ITEM_CLOSE,_item);
	_item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("Close Tab")+"\tCTRL+W");
	_item.setAccelerator(SWT.CTRL | 'W');
	_items.put(ITEM_CLOSETAB,_item);
	new MenuItem(mFile,SWT.SEPARATOR);
	_item = new MenuItem(mFile,SWT.PUSH);
	_item.setText(l10n.__("&Quit"));
	_items.put(ITEM_EXIT,_item);
}

private void addMenuEdit(Shell parent) {
	MenuItem _item = new MenuItem(mEdit,SWT.PUSH);
	_item.setText(l10n.__("Cut")+"\tCtrl+X");
	_items.put(ITEM_CUT,_item);
	_item = new MenuItem(mEdit,SWT.PUSH);
	_item.setText(l10n.__("Copy")+"\tCtrl+C");
	_items.put(ITEM_COPY,_item);
	_item = new MenuItem(mEdit,SWT.PUSH);
	_item.setText(l10n.__("Paste")+"\tCtrl+V");
	_items.put(ITEM_PASTE,_item);
	new MenuItem(mEdit,SWT.SEPARATOR);
	_item = new MenuItem(mEdit,SWT.PUSH);
	_item.setText(l10n.__("&Find")+"\tCtrl+F");
	_item.setAccelerator(SWT.CTRL | 'F');
	_items.put(ITEM_FIND,_item);
}
private void addMenuTools(Shell parent) {
	MenuItem _item = new MenuItem(mTools,SWT.PUSH);
	_item.setText(l10n.__("&Import data"));
	_items.put(ITEM_IMPORT,_item);
	_item = new MenuItem(mTools,SWT.PUSH);
	_item.setText(l10n.__("&Build search index"));
	_items.put(ITEM_SINDEX,_item);
}
private void addMenuView(Shell parent) {
	// The submenu's cascade entry is not stored, so only the CHECK item inside it can be reached
	// by flag.
	Menu _submenu = new Menu(parent,SWT.DROP_DOWN);
	MenuItem _item = new MenuItem(mView, SWT.CASCADE);
	_item.setText(l10n.__("Quick Search"));
	_item.setMenu(_submenu);
	 _item = new MenuItem(_submenu, SWT.CHECK);
	 _item.setText(l10n.__("Show hidden entries"));
	 _items.put(ITEM_SHOWHIDDEN, _item);
	new MenuItem(mView,SWT.SEPARATOR);
	_item = new MenuItem(mView, SWT.CHECK);
	_item.setText(l10n.__("Collapse Version history"));
	_items.put(ITEM_COLLAPSELIST, _item);
	_item = new MenuItem(mView, SWT.CHECK);
	_item.setText(l10n.__("Highlight all (as default)"));
	_items.put(ITEM_HIGHLIGHTALL, _item);
}
private void addMenuHelp(Shell parent) {
	MenuItem _item = new MenuItem(mHelp,SWT.PUSH);
	_item.setText(l10n.__("About"));
	_items.put(ITEM_ABOUT,_item);
}

/**
 * Returns null for a flag that is not in the map.
 */
public MenuItem getItem(int i) {
	return _items.get(i);
}
private void addMenuItems(Shell parent) {
	// Each drop-down must exist before a cascade header can point to it.
	mFile = new Menu(parent,SWT.DROP_DOWN);
	mEdit = new Menu(parent,SWT.DROP_DOWN);
	mView = new Menu(parent,SWT.DROP_DOWN);
	mTools = new Menu(parent,SWT.DROP_DOWN);
	mHelp = new Menu(parent,SWT.DROP_DOWN);
	
	// Headers appear on the bar in creation order: File, Edit, View, Tools, Help.
	MenuItem _item = new MenuItem(m,SWT.CASCADE);
	_item.setText(l10n.__("&File"));
	_item.setMenu(mFile);
	_items.put(ITEM_FILE,_item);
	
	_item = new MenuItem(m,SWT.CASCADE);
	_item.setText(l10n.__("&Edit"));
	_item.setMenu(mEdit);
	_items.put(ITEM_EDIT, _item);
	
	_item = new MenuItem(m,SWT.CASCADE);
	_item.setText(l10n.__("&View"));
	_item.setMenu(mView);
	_items.put(ITEM_VIEW, _item);
	
	_item = new MenuItem(m,SWT.CASCADE);
	_item.setText(l10n.__("&Tools"));
	_item.setMenu(mTools);
	_items.put(ITEM_TOOLS, _item);
	
	_item = new MenuItem(m,SWT.CASCADE);
	_item.setText(l10n.__("&Help"));
	_item.setMenu(mHelp);
	_items.put(ITEM_HELP,_item);
	
	// The order of these calls does not change placement, because each one fills its own drop-down
	// created above.
	addMenuEdit(parent);
	addMenuFile(parent);
	addMenuView(parent);
	addMenuTools(parent);
	addMenuHelp(parent);
}

}
