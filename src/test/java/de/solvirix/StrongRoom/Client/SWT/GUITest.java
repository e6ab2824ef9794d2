/*
 * Drives the main SWT window through one Display, GUI and MainMenu that all tests share; the tests
 * run in name order so that quitting comes last. The tests check the disconnected menu state and
 * title, that View toggles persist to window.xml, how item masks enable and disable items, that
 * the passphrase dialog remembers answers per key, and that quitting saves the window bounds.
 * DialogAnswer answers the dialogs and counts how many it answered.
 */
package de.solvirix.StrongRoom.Client.SWT;

import static org.junit.Assert.*;

import de.solvirix.StrongRoom.SRTestSupport;
import de.solvirix.StrongRoom.SRTestSupport.DialogAnswer;
import de.solvirix.StrongRoom.Client.Config.WindowConf;
import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the last test quits the main window
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GUITest {
	static Display display;
	static GUI gui;
	static MainMenu menu;

	@BeforeClass
	public static void setUp() throws Exception {
		SRTestSupport.clearHome();
		display = new Display();
		gui = new GUI(display);
		// Menu state set here carries over between tests.
		menu = MainMenu.getInstance(gui.getShell());
	}

	@AfterClass
	public static void tearDown() {
		display.dispose();
	}

	private boolean enabled(int item) {
		return menu.getItem(item).getEnabled();
	}

	@Test
	public void mainWindowStartsDisconnected() throws Exception {
		// The home directory is empty, so the bounds and title are the defaults.
		assertEquals(new Rectangle(0, 0, 800, 600), gui.getShell().getBounds());
		assertEquals("StrongRoom 0.5", gui.getShell().getText());
		assertTrue(enabled(MainMenu.ITEM_CONNECT));
		assertTrue(enabled(MainMenu.ITEM_EXIT));
		for (int item : new int[] { MainMenu.ITEM_DISCONNECT, MainMenu.ITEM_FIND, MainMenu.ITEM_SINDEX, MainMenu.ITEM_SAVE,
				MainMenu.ITEM_CLOSE, MainMenu.ITEM_CLOSETAB, MainMenu.ITEM_IMPORT, MainMenu.ITEM_PREFERENCES,
				MainMenu.ITEM_CUT, MainMenu.ITEM_COPY, MainMenu.ITEM_PASTE }) {
			// The hex item value in the message names the item that failed.
			assertFalse(Integer.toHexString(item), enabled(item));
		}
		// SWT reads & as a mnemonic marker, so a literal ampersand is doubled.
		assertEquals("Tom && Jerry", GUI.escapeStr("Tom & Jerry"));

		// the View toggles are kept in window.xml
		menu.getItem(MainMenu.ITEM_COLLAPSELIST).setSelection(true);
		// setSelection fires no event, so the listener is called by hand to save the toggle.
		menu.getItem(MainMenu.ITEM_COLLAPSELIST).notifyListeners(SWT.Selection, null);
		String xml = new String(Files.readAllBytes(Paths.get(WindowConf.getInstance().getFileName())));
		assertTrue(xml, xml.contains("<entry key=\"StrongRoom.Window.collapselist\">true</entry>"));
		// Rereads the file to prove that the value was stored, not just cached.
		WindowConf.getInstance().reload();
		assertTrue(WindowConf.getInstance().getCollapseList());
		assertFalse(WindowConf.getInstance().getHighLightAll());
	}

	@Test
	public void menuMasksTakeWholeKeys() {
		HashMap<Integer, Listener[]> listeners = menu.getItemListeners();
		menu.setItemListeners(listeners);
		// Putting the listeners back must not add a second one.
		assertEquals(1, menu.getItem(MainMenu.ITEM_CONNECT).getListeners(SWT.Selection).length);

		int mask = menu.getItemMask();
		assertEquals(MainMenu.ITEM_CONNECT, mask & MainMenu.ITEM_CONNECT);
		// The mask mirrors the enabled items: connect is on and disconnect is off.
		assertEquals(0, mask & MainMenu.ITEM_DISCONNECT);
		menu.disableItems(MainMenu.ITEM_CUT | MainMenu.ITEM_EXIT);
		assertFalse(enabled(MainMenu.ITEM_EXIT));
		menu.enableItems(MainMenu.ITEM_CLOSETAB);
		assertTrue(enabled(MainMenu.ITEM_CLOSETAB));
		// These asserts require that enabling CLOSETAB also enables EXIT and CLOSE, whose bits lie
		// within its mask.
		assertTrue(enabled(MainMenu.ITEM_EXIT));
		assertTrue(enabled(MainMenu.ITEM_CLOSE));
		assertFalse(enabled(MainMenu.ITEM_CUT));
		menu.disableItems(0xFFFF);
		assertTrue(enabled(MainMenu.ITEM_CLOSETAB));
		// 0xFFFF holds all the bits of CLOSE but not all of those of CLOSETAB, so only CLOSE is
		// disabled.
		assertFalse(enabled(MainMenu.ITEM_CLOSE));
		menu.enableAllItems();
		assertTrue(enabled(MainMenu.ITEM_CUT));
	}

	@Test
	public void passphraseDialogRemembersPerKey() throws Exception {
		PassphraseDialog pd = PassphraseDialog.get();
		Shell shell = new Shell(display);
		PGPPublicKey user = SRTestSupport.server().rings.get(ECryptoPGP_KeyType.USER_KEY).getPublicKey();
		PGPPublicKey other = SRTestSupport.server().roleRings[0].getPublicKey();

		// Answers the next dialog by typing the text and pressing the named button; null text
		// keeps the field as it is, and a null button closes the window.
		DialogAnswer a = new DialogAnswer(display, "first", "OK");
		assertEquals("first", pd.getPassphrase("Decrypt", false, user, shell));
		// The first request for a key opens exactly one dialog.
		assertEquals(1, a.answered);
		// remembered: no dialog
		assertEquals("first", pd.getPassphrase("Decrypt", false, user, shell));
		// a confirmation asks, with the remembered text filled in
		a = new DialogAnswer(display, null, "OK");
		assertEquals("first", pd.getPassphrase("Sign", true, user, shell));
		assertEquals(1, a.answered);
		// closing that window is no confirmation
		a = new DialogAnswer(display, null, null);
		assertNull(pd.getPassphrase("Sign", true, user, shell));
		assertEquals(1, a.answered);
		// another key asks
		a = new DialogAnswer(display, "second", "OK");
		assertEquals("second", pd.getPassphrase("Decrypt", false, other, shell));
		assertEquals(1, a.answered);
		// after a wrong passphrase it asks again; cancel gives null
		pd.clearInput();
		a = new DialogAnswer(display, null, "Cancel");
		assertNull(pd.getPassphrase("Decrypt", false, other, shell));
		assertEquals(1, a.answered);
	}

	@Test
	public void quitWritesTheBounds() throws Exception {
		gui.getShell().setBounds(10, 20, 640, 480);
		// Enabled explicitly so that exiting does not depend on the menu state earlier tests left
		// behind.
		menu.getItem(MainMenu.ITEM_EXIT).setEnabled(true);
		menu.getItem(MainMenu.ITEM_EXIT).notifyListeners(SWT.Selection, null);
		// Exit disposes the shell, and after a reload window.xml holds the new bounds.
		assertTrue(gui.getShell().isDisposed());
		WindowConf.getInstance().reload();
		assertArrayEquals(new int[] { 10, 20, 640, 480 }, WindowConf.getInstance().getWindowBounds());
	}
}
