package de.solvirix.StrongRoom.Client.Lucene;

import de.solvirix.StrongRoom.DB.Role;

import org.apache.lucene.document.Document;

/**
 * Holds one search hit: the role that was searched, the matched document (only its _CE field is
 * stored) and Lucene's relevance score.
 */
public class SearchResult {
	private final Role role;
	private final Document doc;
	private final float score;
	
	public SearchResult(Role role, Document doc, float score) {
		this.role = role;
		this.doc = doc;
		this.score = score;
	}

	public Role getRole() {
		return role;
	}

	public Document getDoc() {
		return doc;
	}

	public float getScore() {
		return score;
	}
}
