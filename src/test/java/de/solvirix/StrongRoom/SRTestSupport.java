package de.solvirix.StrongRoom;

import de.solvirix.StrongRoom.Client.Config.AbstractConf;
import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Crypto.IPassphraseRequest;
import de.solvirix.StrongRoom.Log.ErrorMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import stubs.StrongRoomServer;

/**
 * Shared by the StrongRoom tests: the server stand-in with small keys, the test database from the
 * sr.* properties, a passphrase answer and a message log.
 */
public class SRTestSupport implements IPassphraseRequest, ErrorMessage {
	public static final String PASSPHRASE = "secret";
	private static StrongRoomServer server = null;

	public String answer = PASSPHRASE;
	public int asked = 0, cleared = 0;
	public final List<String> messages = new LinkedList<String>();

	public static synchronized StrongRoomServer server() throws Exception {
		if (server == null)
			server = new StrongRoomServer(PASSPHRASE, 1024);
		return server;
	}

	public static String url() {
		return "jdbc:postgresql://localhost/" + System.getProperty("sr.db", "strongroom") + "?user=%DB_USERNAME%&password=%DB_PASSWORD%";
	}

	public static String plainURL() {
		return url().replace("%DB_USERNAME%", System.getProperty("sr.dbuser", "strongroom"))
				.replace("%DB_PASSWORD%", System.getProperty("sr.dbpassword", "strongroom"));
	}

	/**
	 * An empty $SRHOME and fresh config singletons.
	 */
	public static void clearHome() throws Exception {
		File home = new File(AbstractConf.getDirName());
		home.mkdirs();
		for (File f : home.listFiles())
			f.delete();
		clearHomeSingletons();
	}

	/**
	 * Forgets the loaded configs, as a restart of the client does.
	 */
	public static void clearHomeSingletons() throws Exception {
		BaseConf.dispose();
		for (String c : new String[] { "SigningConf", "WindowConf" }) {
			Class<?> cls = Class.forName("de.solvirix.StrongRoom.Client.Config." + c);
			for (Field f : cls.getDeclaredFields()) {
				if (f.getType() == cls) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Fills the test database and writes base.xml, as the README's start does.
	 */
	public static StrongRoomServer setupDatabase() throws Exception {
		clearHome();
		server().setup(url(), System.getProperty("sr.dbuser", "strongroom"), System.getProperty("sr.dbpassword", "strongroom"), null);
		BaseConf.dispose();
		return server();
	}

	public String getPassphrase(String purpose, boolean userMustConfirm, PGPPublicKey pubKey, Object userData) {
		asked++;
		return answer;
	}

	public void clearInput() {
		cleared++;
	}

	public void printErrorMessage(String msg, EMessageTypes style) {
		messages.add(style + ": " + msg);
	}

	/**
	 * Answers the next dialog that opens on the display, as a user would: types text (null: leaves
	 * the field) and presses the button (null: closes the window). display.timerExec(-1, answer)
	 * withdraws it.
	 */
	public static class DialogAnswer implements Runnable {
		public int answered = 0;
		private final Display display;
		private final String text, button;

		public DialogAnswer(Display display, String text, String button) {
			this.display = display;
			this.text = text;
			this.button = button;
			display.timerExec(100, this);
		}

		public void run() {
			for (Shell s : display.getShells()) {
				if (s.getParent() != null && s.isVisible()) {
					answered++;
					if (text != null)
						find(s, Text.class, null).setText(text);
					if (button == null)
						s.close();
					else
						find(s, Button.class, button).notifyListeners(SWT.Selection, null);
					return;
				}
			}
			display.timerExec(100, this);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Composite c, Class<T> cls, String label) {
		for (Control child : c.getChildren()) {
			if (cls.isInstance(child) && (label == null || label.equals(((Button) child).getText())))
				return (T) child;
			if (child instanceof Composite) {
				T t = find((Composite) child, cls, label);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
