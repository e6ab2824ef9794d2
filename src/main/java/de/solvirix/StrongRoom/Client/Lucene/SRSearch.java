/*
 * Builds and queries full-text indexes over a role's encrypted entries. buildIndex decrypts the
 * role key once, then decrypts the content of every data item of every entry of the role. It
 * writes one Lucene document per item into a fresh in-memory index, which replaces any earlier
 * index for that role in srdirs. searchIndex looks that index up by role id and runs a parsed
 * query against it, so it returns results only after buildIndex has completed for the role.
 */
package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.Client.Crypto;
import de.solvirix.StrongRoom.Client.Misc;
import de.solvirix.StrongRoom.Client.SWT.PassphraseDialog;
import de.solvirix.StrongRoom.Crypto.CryptoBackend;
import de.solvirix.StrongRoom.Crypto.IRunnable;
import de.solvirix.StrongRoom.DB.CryptoData;
import de.solvirix.StrongRoom.DB.CryptoEntry;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.DB.Role;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRGenericException;
import de.solvirix.StrongRoom.Exception.SRSecretKeyNotFoundException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class SRSearch {
	public enum EDocFields {
		/**
		 * _CE is the only stored field and holds the entry id, so a hit can be traced back to its
		 * entry. The other fields are indexed but not stored.
		 */
		_CE,
		DATE,
		SUBJECT,
		DESCRIPTION,
		ROLE,
		CUSTOMER,
		CONTENT,
	}
	
	/**
	 * Shared parser: query terms without a field name search CONTENT, analysed the same way as the
	 * indexed text.
	 */
	final static QueryParser qp = new QueryParser(Version.LUCENE_31, EDocFields.CONTENT.name(), new StandardAnalyzer(Version.LUCENE_31));
	
	private static final HashMap<Long, Directory> srdirs = new HashMap<Long, Directory>(); // in-memory index per role id
	
	public static void buildIndex(ISRIndexUpdateProgress up, Role role, DBConn dbconn, Crypto crypto, IRunnable ira, Object userData) throws SRGenericException, CorruptIndexException, IOException {
		Directory srdir = new RAMDirectory();
		
		IndexWriterConfig idxwrrcfg = new IndexWriterConfig(Version.LUCENE_31, new StandardAnalyzer(Version.LUCENE_31));
		IndexWriter idxwr = new IndexWriter(srdir, idxwrrcfg);
		
		// The role key is decrypted with the user key before any entry is read, so a failure here
		// leaves any earlier index for the role untouched.
		String roleKey = Misc.b2s(crypto.decrypt(CryptoBackend.ECryptoPGP_KeyType.USER_KEY, role.getRoleKey().getEncryptedData().getBytes(), PassphraseDialog.get(), ira, userData));

		try {
			List<CryptoEntry> ces = dbconn.getCryptoEntriesByRole(role);
			
			// The progress maximum is the number of entries, not data items, and progress is
			// reported once per entry.
			up.init("Indexing '" + role.getName() + "'...", ces.size());
			
			int idx = 0;
			for (CryptoEntry ce : ces) {
				List<CryptoData> cds = dbconn.getCryptoData(ce);
				
				for (CryptoData cd : cds) {
					Document doc = new Document();
					doc.add(new Field(EDocFields._CE.name(), Long.toString(ce.getId()), Field.Store.YES, Field.Index.NO));
					doc.add(new Field(EDocFields.DATE.name(), cd.getDate().toString(), Field.Store.NO, Field.Index.NOT_ANALYZED));
					doc.add(new Field(EDocFields.SUBJECT.name(), cd.getCE().getSubject(), Field.Store.NO, Field.Index.ANALYZED));
					doc.add(new Field(EDocFields.DESCRIPTION.name(), cd.getCE().getDescription(), Field.Store.NO, Field.Index.ANALYZED));
					doc.add(new Field(EDocFields.ROLE.name(), cd.getCE().getRole().getName(), Field.Store.NO, Field.Index.NOT_ANALYZED));
					doc.add(new Field(EDocFields.CUSTOMER.name(), cd.getCE().getCustomer().getName(), Field.Store.NO, Field.Index.NOT_ANALYZED));
					doc.add(new Field(EDocFields.CONTENT.name(), Misc.b2s(crypto.decrypt(roleKey, cd.getEncryptedData().getBytes(), userData)), Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
					
					idxwr.addDocument(doc);
				}
				
				idx++;
				
				up.progress(idx);
			}
			
			idxwr.close();
			
			// The index only becomes searchable once every entry is indexed and the writer is
			// closed. An exception on the way leaves srdirs unchanged.
			srdirs.put(role.getID(), srdir);
		} finally {
			roleKey = null;
			
			System.gc(); // TODO: find better way to drop internal lucene data, when closing the document.
		}
	}
	
	public static List<SearchResult> searchIndex(Role role, DBConn dbconn, Crypto crypto, Object userData, String queryString, int n) throws SRSecretKeyNotFoundException, SRGenericCryptoEngineException, IOException, ParseException {
		Directory srdir = srdirs.get(role.getID());
		
		// Null, not an empty list, means no index has been built for this role yet.
		if (srdir == null) return null;
		
		Query query = qp.parse(queryString);
		
		IndexSearcher searcher = new IndexSearcher(srdir);
		
		try {
			TopDocs tds = searcher.search(query, n);
			List<SearchResult> srl = new LinkedList<SearchResult>();
			// Results come in Lucene's score order, at most n of them.
			for (ScoreDoc sd : tds.scoreDocs) {
				srl.add(new SearchResult(role, searcher.doc(sd.doc), sd.score));
			}
			return srl;
		} finally {
			searcher.close();
		}
	}
}
