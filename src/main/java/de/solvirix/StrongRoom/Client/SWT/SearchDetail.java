/*
 * Shows a search dialog where the user types a query and picks one of their roles or all of them.
 * The query then runs once per chosen role, and the per-role results go to a SearchDetailResults
 * window. The constructor builds the widgets and fills the role list from the database for the
 * configured secret key fingerprint. It then runs its own event loop, so it returns only after the
 * dialog is gone. A search that succeeds closes the dialog; a search that throws prints the stack
 * trace and leaves the dialog open.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.Lucene.SRSearch;
import de.solvirix.StrongRoom.Client.Lucene.SearchResult;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.DB.UserRole;
import de.solvirix.StrongRoom.Exception.SRGenericException;
import de.solvirix.StrongRoom.Exception.SRRoleNotFoundException;
import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchDetail {
	/**
	 * A child of the shell passed in, and also the parent handed to SRSearch.
	 */
	Shell shell;
	private StrongRoomL10N l10n = StrongRoomL10N.getInstance();
	
	public SearchDetail(final Shell s, final DBConn dbconn, final Crypto crypto, final BaseConf baseconf) throws SRGenericException {
		shell = new Shell(s);
		shell.setText(l10n.__("Search by details"));
		shell.setLayout(new GridLayout(2, false));
		
		Label queryLabel = new Label(shell, SWT.NONE);
		queryLabel.setText(l10n.__("Query:"));
		queryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		final Text queryText = new Text(shell, SWT.BORDER);
		queryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label rolesLabel = new Label(shell, SWT.NONE);
		rolesLabel.setText(l10n.__("Roles:"));
		rolesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		final Combo rolesCombo = new Combo(shell, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
		rolesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Index 0 is always "<all>", so role entries start at index 1.
		rolesCombo.setText(l10n.__("<all>"));
		rolesCombo.add(l10n.__("<all>"));
		rolesCombo.select(0);
		
		// Each user-role row for the configured fingerprint is resolved by ID in the full role
		// map. A missing role aborts construction with SRRoleNotFoundException, after the shell
		// was already created.
		List<UserRole> uroles = dbconn.getUserRolesByFPR(baseconf.getSecretKeyFPR());
		Map<Long, Role> roles = dbconn.getRoles();
		final Map<Integer, Role> comboMap = new HashMap<Integer, Role>();
		for (UserRole urole : uroles) {
			Role role = roles.get(urole.getRoleID());
			if (role == null)
				throw new SRRoleNotFoundException(urole.getRoleID());
			// The item count is read before add, so the key equals the index the role's name
			// receives: the first role maps to 1, the second to 2.
			comboMap.put(rolesCombo.getItemCount(), role);
			rolesCombo.add(role.getName());
		}
		rolesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button searchButton = new Button(shell, SWT.PUSH);
		searchButton.setText(l10n.__("&Search"));
		searchButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		searchButton.setImage(shell.getDisplay().getSystemImage(SWT.OK));
		shell.setDefaultButton(searchButton);
		
		Button closeButton = new Button(shell, SWT.PUSH);
		closeButton.setImage(shell.getDisplay().getSystemImage(SWT.ICON_CANCEL));
		closeButton.setText(l10n.__("&Close"));
		closeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int sel = rolesCombo.getSelectionIndex();
				
				try {
					Map<Role, List<SearchResult>> tds = new HashMap<Role, List<SearchResult>>();
					// For "<all>" there is one search per stored role. With no roles the results
					// map stays empty and is still passed on.
					if (sel == 0) {
						for (Role role : comboMap.values()) {
							tds.put(role, SRSearch.searchIndex(role, dbconn, crypto, shell, queryText.getText(), 10));
						}
					} else {
						// Otherwise only the role at the selected combo index is searched.
						tds.put(
								comboMap.get(sel),
								SRSearch.searchIndex(
										comboMap.get(sel),
										dbconn,
										crypto,
										shell,
										queryText.getText(),
										10
								)
						);
					}
					// The results window gets the outer parent s, so it stays open after this
					// dialog closes.
					new SearchDetailResults(s, dbconn, crypto, baseconf, tds);
					shell.close();
				} catch (Exception e) {
					// The failure is only printed, and the dialog stays open for another try.
					e.printStackTrace();
				}
			}
		});
		
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks the caller until the dialog is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		shell.dispose();
	}
	
}
