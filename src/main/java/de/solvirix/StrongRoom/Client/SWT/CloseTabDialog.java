/*
 * Asks whether to save changes to a named item before a tab closes, and reports the user's choice
 * as one of three int codes. The constructor sets a localized title and message. open() then
 * builds the widgets, runs its own event loop until the shell is disposed, and returns the shared
 * result field. Each button handler closes the shell and writes its code into that field. If the
 * window is closed through its title bar instead, result keeps its previous value, which is 0 on
 * first use and matches no code.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog, der vor dem Schliessen eines Tabs fragt, ob die Änderungen gespeichert werden sollen.
 */

public class CloseTabDialog extends Dialog 
{
	private final StrongRoomL10N l10n = StrongRoomL10N.getInstance();
	private String message;
	private Button btnCancel;
	private Button btnCloseNoSave;
	private Button btnSave;
	/**
	 * Written by the button listeners and read by open() once its event loop ends.
	 */
	private int result;
	public static final int CTD_SAVE = 1;
	public static final int CTD_CLOSENOSAVE = 2;
	public static final int CTD_CANCEL = 4;

	public CloseTabDialog(Shell parent, String infStr) 
	{
		super(parent, SWT.DIALOG_TRIM);
		setText(l10n.__("Close Tab"));
		// The message is read only when createContents builds the label, so any later setMessage
		// call must come before open().
		setMessage(l10n.__("Save changes to `")+infStr+l10n.__("' before closing?"));
	}

	public void setMessage(String m)
	{
		message = m;
	}
 	public int open() 
 	{
 		Shell shell = new Shell(getParent(), getStyle());
 		shell.setText(getText());
 		createContents(shell);
 		shell.pack();
 		shell.open();
 		Display display = getParent().getDisplay();
 		// btnCancel exists only after createContents has run, so this call must come after it.
 		btnCancel.setFocus();
 		// Event-Schleife, bis der Dialog geschlossen wird
 		while (!shell.isDisposed()) 
 		{
 			if (!display.readAndDispatch())
 				display.sleep();
 		}
 		return result;
 	}

 	private void createContents(final Shell shell) 
 	{
 		// Three columns, one for each button, and comp spans all three so the icon and text sit in
 		// one row above the buttons.
 		shell.setLayout(new GridLayout(3, false));

 		Composite comp = new Composite(shell, SWT.NONE);
		    comp.setLayout(new GridLayout(2, false));
		    GridData gridData = new GridData();
		    gridData.horizontalSpan = 3;
		    comp.setLayoutData(gridData);


		    Label imgLabel = new Label(comp, SWT.NONE);
		    imgLabel.setImage(shell.getDisplay().getSystemImage(SWT.ICON_QUESTION));
		    gridData = new GridData();
		    imgLabel.setLayoutData(gridData);

		    Label lbl = new Label(comp, SWT.NONE);
		    lbl.setText(message);
		    gridData = new GridData();
		    lbl.setLayoutData(gridData);
		    
		    
		    btnSave = new Button(shell, SWT.PUSH);
		    btnSave.setText(l10n.__("Save"));
		    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		    btnSave.setLayoutData(gridData);
		    btnSave.addSelectionListener(new SelectionAdapter() 
		    {
		      public void widgetSelected(SelectionEvent event) 
		      {
		    	  // close() disposes the shell, but the loop in open() checks again only after
		    	  // this handler returns, so result is still set before open() returns it.
		    	  shell.close();
		    	  result = CTD_SAVE;
		      }
		    });
		    
		    btnCloseNoSave = new Button(shell, SWT.PUSH);
		    btnCloseNoSave.setText(l10n.__("Close without saving"));
		    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		    btnCloseNoSave.setLayoutData(gridData);
		    btnCloseNoSave.addSelectionListener(new SelectionAdapter() 
		    {
		      public void widgetSelected(SelectionEvent event) {
		    	  shell.close();
		    	  result = CTD_CLOSENOSAVE;
		      }
		    });

		    btnCancel = new Button(shell, SWT.PUSH);
		    btnCancel.setText(l10n.__("Cancel"));
		    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		    btnCancel.setLayoutData(gridData);
		    btnCancel.addSelectionListener(new SelectionAdapter()
		    {
		      public void widgetSelected(SelectionEvent event)
		      {
		    	  shell.close();
		    	  result = CTD_CANCEL;
		      }
		    });
		  }

}
