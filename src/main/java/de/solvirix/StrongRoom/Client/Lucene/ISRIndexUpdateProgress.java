/*
 * Progress callback: init sets a label and maximum, progress reports counts.
 */
package de.solvirix.StrongRoom.Client.Lucene;

public interface ISRIndexUpdateProgress {
	public void init(String label, int max);
	public void progress(int val);
}
