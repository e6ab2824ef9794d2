/*
 * Asks for the passphrase of an OpenPGP key in a modal dialog. The dialog shows the key's first
 * user ID, its formatted fingerprint and a random-art picture of it, plus a second picture that
 * changes as the passphrase is typed. One shared instance keeps the last accepted passphrase and
 * its key between calls. If the same fingerprint is requested again without confirmation,
 * getPassphrase returns the kept value without asking. Otherwise it builds the dialog with
 * createContent and blocks in an event loop until the dialog closes. A kept passphrase is wiped by
 * a Timer after timeout seconds, and it is also dropped when the remember box is unticked or a
 * different key is requested.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.RandomArt.RAImage;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Crypto.IPassphraseRequest;
import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PassphraseDialog implements IPassphraseRequest {
	/**
	 * Created lazily by get(), without synchronization.
	 */
	private static PassphraseDialog self = null;
	/**
	 * The current or remembered passphrase; null means none is held. It is written by OK, cleared
	 * by Cancel, cleared on a key change, and cleared by clearInput on the timer thread.
	 */
	private String input;
	/**
	 * Key of the last passphrase accepted through OK, compared by formatted fingerprint.
	 * clearInput does not reset it.
	 */
	private PGPPublicKey lastPubKey = null;
	/**
	 * Measured in seconds. Because it is static, a change affects the checkbox text and the wipe
	 * delay of every later dialog. It is multiplied by 1000 as an int when scheduling, so values
	 * above 2,147,483 overflow, and a negative result makes Timer.schedule throw
	 * IllegalArgumentException.
	 */
	private static int timeout = 7200; // 2 hours
	/**
	 * The pending wipe. A new Timer is created each time a remembered passphrase is stored.
	 */
	private Timer timer = null;
	/**
	 * Holds the checkbox state from the last OK. It starts as true and presets the box in the next
	 * dialog.
	 */
	private boolean remember = true;
	private StrongRoomL10N l10n = StrongRoomL10N.getInstance();
	
	public static PassphraseDialog get() {
		if (self == null)
			self = new PassphraseDialog();
		return self;
	}
	
	/**
	 * Sets the time in seconds to keep the passphrase in memory until it is wiped
	 * 
	 * @param timeout
	 */
	public static void setInputTimeout(int timeout) {
		PassphraseDialog.timeout = timeout;
	}
	
	protected PassphraseDialog() { }
	
	/**
	 * Wipe the passphrase from memory
	 */
	public synchronized void clearInput() {
		// Also runs on the Timer thread. System.gc only requests a collection.
		input = null;
		System.gc();
	}
	
	/**
	 * Fill the shell with content to request a passphrase
	 * 
	 * @param shell
	 * @param pubKey
	 */
	private void createContent(final Shell shell, final PGPPublicKey pubKey) {
		shell.setLayout(new GridLayout(2, false));
		
		// The same formatted fingerprint is shown as text and used as the picture seed, so the two
		// always match.
		final String fpr = Crypto.formatFPR(pubKey.getFingerprint());
		
		Label label = new Label(shell, SWT.NONE);
		label.setText(l10n.__("You need to enter the passphrase to unlock the following secret key to proceed."));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		
		Group fprGroup = new Group(shell, SWT.NONE);
		fprGroup.setText(l10n.__("Key"));
		fprGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fprGroup.setLayout(new GridLayout(3, false));
		
		Canvas canvasFPR = new Canvas(fprGroup, SWT.NONE);
		canvasFPR.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The image is rebuilt on every paint and disposed right after drawing, so it does
				// not outlive the paint call.
				Image img = RAImage.create(fpr, shell.getDisplay());
				e.gc.drawImage(img, 0, 0);	
				img.dispose();
			} 
			
		});
		
		// Spans two rows, beside the UID and FPR rows of the three-column group.
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 2);
		gd.heightHint = RAImage.getDefaultHeight();
		gd.minimumHeight = RAImage.getDefaultHeight();
		
		gd.widthHint = RAImage.getDefaultWidth();
		gd.minimumWidth = RAImage.getDefaultWidth();
		
		canvasFPR.setLayoutData(gd);
		
		label = new Label(fprGroup, SWT.NONE);
		label.setText("UID:");
		label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		label = new Label(fprGroup, 1);
		// Only the first user ID is shown. A key without any user ID shows "-".
		Iterator<String> it = pubKey.getUserIDs();
		if (it.hasNext())
			label.setText(GUI.escapeStr(it.next()));
		else
			label.setText("-");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		label = new Label(fprGroup, SWT.NONE);
		label.setText("FPR:");
		label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		label = new Label(fprGroup, 1);
		label.setText(fpr);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Group inputGroup = new Group(shell, SWT.NONE);
		inputGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		inputGroup.setLayout(new GridLayout(3, false));
		inputGroup.setText(l10n.__("Passphrase"));
		
		final Canvas inputCanvas = new Canvas(inputGroup, SWT.NONE);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 2);
		gd.heightHint = RAImage.getDefaultHeight();
		gd.minimumHeight = RAImage.getDefaultHeight();
		
		gd.widthHint = RAImage.getDefaultWidth();
		gd.minimumWidth = RAImage.getDefaultWidth();
		
		inputCanvas.setLayoutData(gd);
		
		final Text text = new Text(inputGroup, SWT.BORDER);
		text.setEchoChar('x');
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		final Button savePwdButton = new Button(inputGroup, SWT.CHECK);
		savePwdButton.setText(l10n.__("remember passphrase for ") + timeout + l10n.__(" seconds"));
		savePwdButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Presets the box from the previous OK.
		savePwdButton.setSelection(remember);

		final Button ok = new Button(shell, SWT.PUSH);
		ok.setText(l10n.__("OK"));
		
		ok.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// input is written only by OK. Closing the window any other way leaves it null, as
				// Cancel does.
				input = text.getText();
				remember = savePwdButton.getSelection();
				shell.close();
			}
		});
		
		ok.setImage(shell.getDisplay().getSystemImage(SWT.OK));
		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton(ok);
		
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setImage(shell.getDisplay().getSystemImage(SWT.ICON_CANCEL));
		cancel.setText(l10n.__("Cancel"));
		cancel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				input = null;
				shell.close();
			}
		});
		
		inputCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				String s = text.getText();
				
				// The seed has one hex digit per character, equal to its code mod 4. For example,
				// "ab" (97, 98) gives "12". An empty field passes a null seed, and the picture
				// reflects only these two bits per character.
				String seed = null;
				if (!s.equals("")) {
					seed = "";
					for (int i = 0; i < s.length(); i++)
						seed += Integer.toHexString(s.charAt(i) % 4);
				}

				s = null;
				Image img = RAImage.create(seed, shell.getDisplay());
				e.gc.drawImage(img, 0, 0);
				img.dispose();
			} 
			
		});
		// Each edit repaints the picture and enables OK only when the text is not empty.
		text.addListener(SWT.Modify, new Listener() {
			
			public void handleEvent(Event arg0) {
				inputCanvas.redraw();
				ok.setEnabled(!text.getText().equals(""));
				shell.forceActive();
			}
		});
		
		// When a kept passphrase exists (confirmation asked for the same key), it is prefilled and
		// fully selected, so typing replaces it.
		if (input != null) {
			text.setText(input);
			text.setSelection(0, input.length());
		}
		
		// Sets the start state of OK when nothing was prefilled.
		ok.setEnabled(!text.getText().equals(""));
	}
	
	
	
	public String getPassphrase(String purpose, boolean userMustConfirm, PGPPublicKey pubKey, Object userData) {
		// userData must be a Shell, or the cast throws ClassCastException. It parents the modal
		// dialog and supplies the Display for the event loop.
		Shell parent = (Shell) userData;
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		// Compares formatted fingerprints. The kept passphrase is dropped before prompting, so it
		// stays gone even if this dialog is cancelled.
		if (lastPubKey != null && !Crypto.formatFPR(lastPubKey.getFingerprint()).equals(Crypto.formatFPR(
				pubKey.getFingerprint())))
		{
			// clear passphrase if the key requested is not the one in memory
			input = null;
			System.gc();
		}

		// On this path the timer is not restarted, so the wipe still comes timeout seconds after
		// the passphrase was accepted.
		if (!userMustConfirm && lastPubKey != null && input != null
				&& Crypto.formatFPR(lastPubKey.getFingerprint()).equals(Crypto.formatFPR(pubKey.getFingerprint())))
		{
			// return passphrase from memory
			String ret = input;				
			if (ret != null)
				return ret;
		}
		

		// Any pending wipe stops here. After a cancel no new wipe is scheduled, because input is
		// then null.
		if (timer != null) {
			// clear pending wiping task
			timer.cancel();
			timer.purge();
		}
		
		shell.setText(purpose);
		createContent(shell, pubKey);
		// the field holds the remembered passphrase now, and only OK gives it back
		input = null;
		shell.pack();
		// Blocks here, dispatching events, until OK, Cancel or the window close disposes the
		// shell.
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		
		// Reached after Cancel or a window close. lastPubKey and the remember flag stay unchanged.
		if (input == null) {
			return null;
		}
		
		// Recorded only after OK.
		lastPubKey = pubKey;
		
		if (remember) {
			timer = new Timer("PassphraseDialog.clearInput");
			// With the default 7200 seconds, clearInput is scheduled 7,200,000 ms later on a new
			// Timer thread.
			timer.schedule(new ClearInput(), timeout * 1000);
			return input;
		} else {
			// When not remembered, the passphrase goes only to the caller and nothing is kept.
			String ret = input;
			input = null;
			return ret;
		}
	}

	/**
	 * Wipe passphrase from memory
	 */
	class ClearInput extends TimerTask {
		/**
		 * Runs on the Timer's thread and calls the enclosing instance's synchronized clearInput.
		 */
		public void run() {
			clearInput();
		}
	}
}
