package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.Log.ErrorMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Zeigt Fehlermeldungen in einem separaten Popup an.
 */
public class ErrorMsgDialog implements ErrorMessage
{
	/**
	 * Shared instance; every getInstance call redirects it to the newest shell.
	 */
	private static ErrorMsgDialog dlg = null;
	private Shell shell = null;

	public ErrorMsgDialog(Shell shell)
	{
		this.shell = shell;
	}

	/**
	 * Hole eine Instanz dieser Klasse
	 * @return ErrorMsgDialog Instanz
	 */
	public static ErrorMsgDialog getInstance(Shell shell)
	{
		// An existing instance is reused but rebound to the given shell, which may be null and
		// then silences output.
		if(dlg != null)
		{
			dlg.updateShell(shell);
			return dlg;
		}
		
		dlg = new ErrorMsgDialog(shell);
		return dlg;
	}

	/**
	 * Ladet neues Shell
	 * @param s Shell
	 */
	public void updateShell(Shell s)
	{
		shell = s;
	}
	
	/**
	 * Zeige eine Fehlermeldung an
	 * @see ErrorMessage
	 */
	@Override
	public void printErrorMessage(String msg, EMessageTypes style)
	{
		// Without a shell no box can be created, so the message is dropped silently.
		if(shell == null)
			return;
		
		
		// An unknown or null style leaves SWT.NONE, showing a box without icon.
		int mbstyle = SWT.NONE;
		if(style == EMessageTypes.TYPE_ERROR)
			mbstyle = SWT.ICON_ERROR | SWT.OK;
		else if(style == EMessageTypes.TYPE_WARN)
			mbstyle = SWT.ICON_WARNING | SWT.OK;
		else if(style == EMessageTypes.TYPE_INFO)
			mbstyle = SWT.ICON_INFORMATION | SWT.OK;

	    MessageBox messageBox = new MessageBox(shell, mbstyle);
	    messageBox.setMessage(msg);
	    messageBox.open();
	}
}
