/*
 * The message is built from the ID, so 7 gives "Role 7 not found."; this is not a model error.
 */
package de.solvirix.StrongRoom.Exception;

public class SRRoleNotFoundException extends SRGenericException {
	private static final long serialVersionUID = 1L;

	public SRRoleNotFoundException (long roleID) {
		super ("Role " + roleID + " not found.");
	}
}
