/*
 * Builds the main window and answers every menu item: Connect reads the base configuration, builds
 * a Crypto and opens a DBConn, and the other items use the connection this leaves in the fields.
 * After each menu action updateItems enables or disables the connection items from the live
 * connection state. The same object is the callback for the connect and index build steps. It
 * accepts or rejects a changed database signing key, asks for text and passwords in small modal
 * dialogs, and repaints a label and progress bar while the index is built.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Config.SigningConf;
import de.solvirix.StrongRoom.Client.Config.WindowConf;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.DB;
import de.solvirix.StrongRoom.Client.ISigningKeyVerificationRequest;
import de.solvirix.StrongRoom.Client.SRVersion;
import de.solvirix.StrongRoom.Client.UserInput;
import de.solvirix.StrongRoom.Client.Lucene.ISRIndexUpdateProgress;
import de.solvirix.StrongRoom.Client.Lucene.SRSearch;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.DB.UserRole;
import de.solvirix.StrongRoom.Exception.SRRoleNotFoundException;
import de.solvirix.StrongRoom.Log.ErrorMessage;
import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import java.io.IOException;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The StrongRoom main window. It answers the menu, the DB credential and signing key questions and
 * shows the search index progress.
 */
public class GUI implements Listener, UserInput, ISigningKeyVerificationRequest, ISRIndexUpdateProgress {
	/**
	 * Items that depend on a connection, and items that have no code behind them in this version.
	 */
	private static final int ITEMS_CONNECTED = MainMenu.ITEM_DISCONNECT | MainMenu.ITEM_FIND | MainMenu.ITEM_SINDEX;
	/**
	 * Disabled once in the constructor and never enabled again, since updateItems only touches
	 * ITEMS_CONNECTED.
	 */
	private static final int ITEMS_UNUSED = MainMenu.ITEM_SAVE | MainMenu.ITEM_CLOSE | MainMenu.ITEM_IMPORT | MainMenu.ITEM_PREFERENCES
			| MainMenu.ITEM_CUT | MainMenu.ITEM_COPY | MainMenu.ITEM_PASTE;

	/**
	 * The main window; the input and search dialogs are its children, and closing it ends main's
	 * event loop.
	 */
	private Shell shell;
	private MainMenu menu;
	private Label progressLabel;
	private ProgressBar progressBar;
	/**
	 * The label text given to init, kept so progress can add the count to it.
	 */
	private String progressText;
	private StrongRoomL10N l10n = StrongRoomL10N.getInstance();

	/**
	 * These three stay null until Connect succeeds, and Find, Disconnect and Search Index rely on
	 * them; Connect replaces them.
	 */
	private BaseConf baseconf = null;
	private Crypto crypto = null;
	private DBConn dbconn = null;

	/**
	 * Doubles every '&' so that a label shows it instead of taking it as a mnemonic.
	 */
	public static String escapeStr(String s) {
		// For example "R&D" becomes "R&&D".
		return s.replace("&", "&&");
	}

	public GUI(Display display) {
		shell = new Shell(display);
		shell.setText("StrongRoom " + SRVersion.VERSION_STRING);
		// Four values in the order x, y, width and height, as the close listener stores them.
		int[] b = WindowConf.getInstance().getWindowBounds();
		shell.setBounds(b[0], b[1], b[2], b[3]);
		shell.setLayout(new GridLayout(1, false));
		// Saves the window bounds when the window closes, so the next start opens at the same
		// place and size.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				Rectangle r = shell.getBounds();
				// Read from the shell at close time, so a moved or resized window is saved as it
				// was left.
				WindowConf.getInstance().setWindowBounds(new int[] { r.x, r.y, r.width, r.height });
				WindowConf.getInstance().saveConfigSilent();
			}
		});

		progressLabel = new Label(shell, SWT.NONE);
		// The label takes the spare vertical space and sits at its bottom, which keeps it and the
		// bar at the foot of the window.
		progressLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
		progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		menu = MainMenu.getInstance(shell);
		ErrorMsgDialog.getInstance(shell);
		int[] items = { MainMenu.ITEM_CONNECT, MainMenu.ITEM_DISCONNECT, MainMenu.ITEM_SINDEX, MainMenu.ITEM_FIND, MainMenu.ITEM_ABOUT,
				MainMenu.ITEM_EXIT, MainMenu.ITEM_COLLAPSELIST, MainMenu.ITEM_HIGHLIGHTALL };
		// Each listed item reports to handleEvent, which tells the items apart by their widget
		// data.
		for (int item : items) {
			menu.addItemListener(item, this);
		}
		// The two check items start with the state saved in the window configuration.
		menu.setItemSelection(MainMenu.ITEM_COLLAPSELIST, WindowConf.getInstance().getCollapseList());
		menu.setItemSelection(MainMenu.ITEM_HIGHLIGHTALL, WindowConf.getInstance().getHighLightAll());
		menu.disableItems(ITEMS_UNUSED);
		// Close Tab carries the bits of Quit and Close, so no mask can reach it without Quit
		menu.getItem(MainMenu.ITEM_CLOSETAB).setEnabled(false);
		// dbconn is still null here, so the connected items start disabled.
		updateItems();
	}

	public Shell getShell() {
		return shell;
	}

	private void updateItems() {
		if (dbconn != null && dbconn.isConnected())
			menu.enableItems(ITEMS_CONNECTED);
		else
			menu.disableItems(ITEMS_CONNECTED);
	}

	private void message(String msg, ErrorMessage.EMessageTypes type) {
		ErrorMsgDialog.getInstance(shell).printErrorMessage(msg, type);
	}

	/**
	 * Menu items: the item's constant is its widget data (see MainMenu.addItemListener).
	 */
	public void handleEvent(Event event) {
		// Every listened item carries its MainMenu constant as an Integer, and the switch picks
		// the action by that value.
		int item = (Integer) event.widget.getData();
		try {
			switch (item) {
			case MainMenu.ITEM_CONNECT:
				connect();
				break;
			case MainMenu.ITEM_DISCONNECT:
				// Reached only while connected, since updateItems disables the item otherwise;
				// clearing the field makes the update below disable the connected items again.
				dbconn.disconnect();
				dbconn = null;
				break;
			case MainMenu.ITEM_SINDEX:
				buildIndex();
				break;
			case MainMenu.ITEM_FIND:
				new SearchDetail(shell, dbconn, crypto, baseconf);
				break;
			case MainMenu.ITEM_ABOUT:
				message("StrongRoom " + SRVersion.VERSION_STRING + "\n\n" + Crypto.getInfo(), ErrorMessage.EMessageTypes.TYPE_INFO);
				break;
			case MainMenu.ITEM_EXIT:
				shell.close();
				break;
			case MainMenu.ITEM_COLLAPSELIST:
				// The check item has already toggled when the event arrives, so its selection is
				// the new value to save.
				WindowConf.getInstance().setCollapseList(menu.getItemSelection(MainMenu.ITEM_COLLAPSELIST));
				WindowConf.getInstance().saveConfigSilent();
				break;
			case MainMenu.ITEM_HIGHLIGHTALL:
				WindowConf.getInstance().setHighlightAll(menu.getItemSelection(MainMenu.ITEM_HIGHLIGHTALL));
				WindowConf.getInstance().saveConfigSilent();
				break;
			}
		} catch (Exception e) {
			// Any failure of an action becomes an error dialog. A message-less exception, such as
			// a NullPointerException, shows its class name through toString instead of "null".
			message(e.getMessage() == null ? e.toString() : e.getMessage(), ErrorMessage.EMessageTypes.TYPE_ERROR);
		}
		// After Exit the shell is disposed, so the menu is not updated then.
		if (!shell.isDisposed())
			updateItems();
	}

	private void connect() throws Exception {
		try {
			// When the configuration cannot be read, the method reports it and returns with the
			// earlier crypto and connection left as they were.
			baseconf = BaseConf.getInstance();
		} catch (IOException e) {
			message(l10n.__("Cannot read the configuration file: ") + e.getMessage(), ErrorMessage.EMessageTypes.TYPE_ERROR);
			return;
		}
		SigningConf signingconf = SigningConf.getInstanceSilent();
		// Crypto is built first because getDBConn needs it; this object is passed twice, once to
		// verify a changed signing key and once to ask the user for input.
		crypto = new Crypto(baseconf, true, PassphraseDialog.get());
		dbconn = DB.getDBConn(crypto, baseconf, signingconf, this, PassphraseDialog.get(), this, shell, ErrorMsgDialog.getInstance(shell));
	}

	private void buildIndex() throws Exception {
		// All roles are read once, and each role of the user's key is then looked up in that map.
		Map<Long, Role> roles = dbconn.getRoles();
		for (UserRole urole : dbconn.getUserRolesByFPR(baseconf.getSecretKeyFPR())) {
			Role role = roles.get(urole.getRoleID());
			// A user role whose role is missing stops the whole build. For example, with user
			// roles 3 and 7 and only role 3 in the map, role 3 is indexed and then role 7 throws,
			// and handleEvent shows the error.
			if (role == null)
				throw new SRRoleNotFoundException(urole.getRoleID());
			SRSearch.buildIndex(this, role, dbconn, crypto, null, shell);
		}
	}

	/**
	 * Progress callback that starts a phase with its label and maximum and sets the bar to zero.
	 */
	public void init(String label, int max) {
		progressText = label;
		progressLabel.setText(label);
		progressBar.setMaximum(max);
		progressBar.setSelection(0);
		// The build runs inside handleEvent on the display thread, so update repaints at once
		// instead of waiting for the event loop.
		shell.update();
	}

	public void progress(int val) {
		progressBar.setSelection(val);
		// For example, label "Indexing", value 5 and maximum 20 show "Indexing 5/20".
		progressLabel.setText(progressText + " " + val + "/" + progressBar.getMaximum());
		shell.update();
	}

	public boolean verifySigningKey(long cfgSerial, String cfgSigString, long dbSerial, String dbSigningKeyFPR, Object userData) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		mb.setText(l10n.__("Signing key"));
		mb.setMessage(l10n.__("The database has a new signing key.") + "\n\n" + l10n.__("Known serial: ") + cfgSerial + "\n"
				+ l10n.__("Database serial: ") + dbSerial + "\n" + l10n.__("Fingerprint: ") + dbSigningKeyFPR + "\n\n"
				+ l10n.__("Do you accept this key?"));
		// Any answer other than Yes rejects the new key.
		return mb.open() == SWT.YES;
	}

	public String userInputText(String title, String hint) {
		return userInput(title, hint, SWT.BORDER);
	}

	public String userInputPassword(String title, String hint) {
		return userInput(title, hint, SWT.BORDER | SWT.PASSWORD);
	}

	/**
	 * A small modal dialog; null when the user cancels.
	 */
	private String userInput(String title, String hint, int style) {
		final Shell dlg = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// An array so the anonymous listeners can write the result; it stays null when Cancel or
		// the window's close box ends the dialog.
		final String[] result = { null };
		dlg.setText(title);
		dlg.setLayout(new GridLayout(2, true));
		Label label = new Label(dlg, SWT.NONE);
		label.setText(hint);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Text text = new Text(dlg, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button ok = new Button(dlg, SWT.PUSH);
		ok.setText(l10n.__("OK"));
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				result[0] = text.getText();
				dlg.close();
			}
		});
		// Enter in the text field presses OK.
		dlg.setDefaultButton(ok);
		Button cancel = new Button(dlg, SWT.PUSH);
		cancel.setText(l10n.__("Cancel"));
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				dlg.close();
			}
		});
		dlg.pack();
		dlg.open();
		// A nested event loop keeps this call waiting until OK or Cancel closes the dialog, which
		// makes the method block like a modal call.
		while (!dlg.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		}
		return result[0];
	}

	public static void main(String[] args) {
		Display display = new Display();
		GUI gui = new GUI(display);
		gui.shell.open();
		// The main event loop runs until the window is disposed, through Exit or its close box.
		while (!gui.shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
		// a remembered passphrase keeps PassphraseDialog's timer thread alive
		System.exit(0);
	}
}
