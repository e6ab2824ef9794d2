/*
 * Asks the user to accept a DB signing key with a higher serial.
 */
package de.solvirix.StrongRoom.Client;

public interface ISigningKeyVerificationRequest {
	public boolean verifySigningKey (long cfgSerial, String cfgSigString, long dbSerial, String dbSigningKeyFPR, Object userData);
}
