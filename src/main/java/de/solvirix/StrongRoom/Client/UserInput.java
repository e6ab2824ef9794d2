/*
 * Prompts for plain text and for a hidden password, each with a title and a hint.
 */
package de.solvirix.StrongRoom.Client;

public interface UserInput {
	public String userInputText (String title, String hint);
	public String userInputPassword (String title, String hint);
}
