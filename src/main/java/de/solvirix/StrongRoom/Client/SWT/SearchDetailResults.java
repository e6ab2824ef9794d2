/*
 * Opens a window with a table of search hits grouped by role. For each role it loads the role's
 * entries from the database once, then fills each hit's row by matching the hit document's
 * entry-id field against those entries. The row shows the score even when no entry matches. A role
 * whose hit list is null gets a single placeholder row.
 */
package de.solvirix.StrongRoom.Client.SWT;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.Lucene.SRSearch;
import de.solvirix.StrongRoom.Client.Lucene.SearchResult;
import de.solvirix.StrongRoom.DB.CryptoEntry;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.l10n.StrongRoomL10N;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the hits of a search, one row per hit. The window opens and the constructor returns; the
 * main window's event loop serves it.
 */
public class SearchDetailResults {
	Shell shell;
	Table table;
	private StrongRoomL10N l10n = StrongRoomL10N.getInstance();

	/**
	 * results maps each role to its hits, and a role whose list is null has no index yet.
	 */
	public SearchDetailResults(Shell parent, DBConn dbconn, Crypto crypto, BaseConf baseconf, Map<Role, List<SearchResult>> results) {
		shell = new Shell(parent);
		shell.setText(l10n.__("Search results"));
		shell.setLayout(new FillLayout());

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		// The order of these titles is the order of every row's cells below.
		String[] titles = { l10n.__("Role"), l10n.__("Subject"), l10n.__("Description"), l10n.__("Customer"), l10n.__("Score") };
		for (String title : titles) {
			new TableColumn(table, SWT.NONE).setText(title);
		}

		for (Map.Entry<Role, List<SearchResult>> e : results.entrySet()) {
			Role role = e.getKey();
			if (e.getValue() == null) {
				// no index built for this role yet
				new TableItem(table, SWT.NONE).setText(new String[] { role.getName(), l10n.__("<no search index built>"), "", "", "" });
				continue;
			}

			// One query per role, not per hit, and every hit of the role is matched against this
			// list.
			List<CryptoEntry> ces = dbconn.getCryptoEntriesByRole(role);
			for (SearchResult sr : e.getValue()) {
				// The stored id is text, so it is compared with the entry id turned to text.
				String id = sr.getDoc().get(SRSearch.EDocFields._CE.name());
				// Subject, description and customer stay empty when no entry of the role carries
				// the hit's id.
				String[] row = { role.getName(), "", "", "", Float.toString(sr.getScore()) };
				for (CryptoEntry ce : ces) {
					if (Long.toString(ce.getId()).equals(id)) {
						row[1] = ce.getSubject();
						// A missing description becomes an empty cell.
						row[2] = ce.getDescription() == null ? "" : ce.getDescription();
						row[3] = ce.getCustomer().getName();
					}
				}
				new TableItem(table, SWT.NONE).setText(row);
			}
		}

		// The columns are sized to their content only after every row is added, and the window is
		// then packed to the table.
		for (TableColumn c : table.getColumns()) {
			c.pack();
		}
		shell.pack();
		shell.open();
	}
}
