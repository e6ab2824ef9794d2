package de.solvirix.StrongRoom.l10n;

/**
 * Localisation of the user interface texts. No translation catalogue ships, so every text is
 * shown as given.
 */
public class StrongRoomL10N {
	private static StrongRoomL10N self = null;

	/**
	 * Created on first call and without a lock; the instance holds no state.
	 */
	public static StrongRoomL10N getInstance () {
		if (self == null)
			self = new StrongRoomL10N();
		return self;
	}

	/**
	 * Returns the text unchanged, so callers pass the final wording.
	 */
	public String __ (String text) {
		return text;
	}
}
