/*
 * Builds and queries the per-role search index over the stub database's entries, with the test
 * itself as the progress listener that records the label, the maximum and the last value. One
 * Display, Shell, connection and Crypto serve the whole class. The passphrase dialog is answered
 * once, and later builds reuse the remembered passphrase.
 */
package de.solvirix.StrongRoom.Client.SWT;

import static org.junit.Assert.*;

import de.solvirix.StrongRoom.SRTestSupport;
import de.solvirix.StrongRoom.SRTestSupport.DialogAnswer;
import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Lucene.ISRIndexUpdateProgress;
import de.solvirix.StrongRoom.Client.Lucene.SRSearch;
import de.solvirix.StrongRoom.Client.Lucene.SearchResult;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest implements ISRIndexUpdateProgress {
	static Display display;
	static Shell shell;
	static DBConn db;
	static Crypto crypto;
	static Map<Long, Role> roles;
	String label;
	int max, last;

	public void init(String label, int max) {
		this.label = label;
		this.max = max;
	}

	public void progress(int val) {
		last = val;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		SRTestSupport.setupDatabase();
		display = new Display();
		shell = new Shell(display);
		crypto = new Crypto(BaseConf.getInstance(), true, new SRTestSupport());
		// Opens the connection directly by driver and URL rather than through DB.getDBConn.
		db = DBConn.getInstance("org.postgresql.Driver", SRTestSupport.plainURL(), new SRTestSupport());
		roles = db.getRoles();
	}

	@AfterClass
	public static void tearDown() {
		db.disconnect();
		display.dispose();
	}

	private List<SearchResult> search(Role role, String query) throws Exception {
		return SRSearch.searchIndex(role, db, crypto, shell, query, 10);
	}

	private String ce(SearchResult sr) {
		// The _CE field holds the entry ID as text, such as "1".
		return sr.getDoc().get(SRSearch.EDocFields._CE.name());
	}

	@Test
	public void indexAndSearch() throws Exception {
		Role admins = roles.get(1L);
		// Before any build, search returns null rather than an empty list.
		assertNull(search(admins, "tangerine42"));

		DialogAnswer answer = new DialogAnswer(display, SRTestSupport.PASSPHRASE, "OK");
		SRSearch.buildIndex(this, admins, db, crypto, null, shell);
		assertEquals(1, answer.answered);
		assertEquals("Indexing 'Admins'...", label);
		// Admins has two entries, so progress runs up to 2.
		assertEquals(2, max);
		assertEquals(2, last);

		List<SearchResult> hits = search(admins, "tangerine42");
		assertEquals(1, hits.size());
		assertEquals("1", ce(hits.get(0)));
		// Both searched words lead to entry 1.
		assertEquals("1", ce(search(admins, "lemonade77").get(0)));
		// A field prefix limits the query to subjects.
		assertEquals("3", ce(search(admins, "SUBJECT:backup").get(0)));
		assertEquals(0, search(admins, "nowhere").size());
		// The index is kept per role, so role 2 still has none.
		assertNull(search(roles.get(2L), "tangerine42"));

		// a rebuild replaces the index (the passphrase is remembered now)
		SRSearch.buildIndex(this, admins, db, crypto, null, shell);
		// A single hit after the rebuild shows that the old index was replaced, not added to.
		assertEquals(1, search(admins, "tangerine42").size());

		Map<Role, List<SearchResult>> results = new HashMap<Role, List<SearchResult>>();
		results.put(admins, hits);
		results.put(roles.get(2L), null);
		SearchDetailResults sdr = new SearchDetailResults(shell, db, crypto, BaseConf.getInstance(), results);
		assertEquals(2, sdr.table.getItemCount());
		String rows = sdr.table.getItem(0).getText(1) + "|" + sdr.table.getItem(1).getText(1);
		assertTrue(rows, rows.contains("Mail server root"));
		// A null result list shows as a placeholder row for its role.
		assertTrue(rows, rows.contains("<no search index built>"));
		sdr.shell.close();
	}
}
