package de.solvirix.StrongRoom.Log;

/**
 * Shows a message to the user.
 */
public interface ErrorMessage {
	public enum EMessageTypes {TYPE_ERROR, TYPE_WARN, TYPE_INFO};

	/**
	 * The style only tells error, warning and information apart.
	 */
	public void printErrorMessage (String msg, EMessageTypes style);
}
