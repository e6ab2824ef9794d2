/*
 * Opens the single shared database connection. Any earlier open connection is closed first, and
 * credentials are taken from one of three sources: encrypted in the configuration, none, or user
 * input. The credentials are placed into the URL placeholders, the connection is opened, and it is
 * returned only after Crypto.verifySigningKey accepts the DB signing key. A missing DSN, callback
 * or credential gives null.
 */
package de.solvirix.StrongRoom.Client;

import de.solvirix.StrongRoom.Client.Config.BaseConf;
import de.solvirix.StrongRoom.Client.Config.SigningConf;
import de.solvirix.StrongRoom.Crypto.CryptoBackend;
import de.solvirix.StrongRoom.Crypto.IPassphraseRequest;
import de.solvirix.StrongRoom.DB.DBConn;
import de.solvirix.StrongRoom.Exception.SRDBConnException;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoEngineException;
import de.solvirix.StrongRoom.Exception.SRGenericCryptoModelException;
import de.solvirix.StrongRoom.Log.ErrorMessage;

import java.sql.SQLException;

public class DB {
	/**
	 * Shared by all calls and replaced on each successful connect.
	 */
	private static DBConn dbconn = null;
	/**
	 * The number of decryption attempts. Each failure is reported as a warning before the next
	 * try.
	 */
	private static int retryCount = 3;

	public static DBConn getDBConn (Crypto crypto, BaseConf baseconf, SigningConf signingconf, UserInput input, IPassphraseRequest ppr, ISigningKeyVerificationRequest skvr, Object userData, ErrorMessage errmsg) throws SRGenericCryptoModelException, SRGenericCryptoEngineException {
		String db_URL = null;
		String db_username = null;
		String db_password = null;
		String db_dsn = null;
		String db_cryptPassword;

		// disconnect old connection
		if (dbconn != null && dbconn.isConnected()) {
			dbconn.disconnect();
		}

		// get dsn
		db_dsn = baseconf.getDBURL();
		if (db_dsn == null) {
			errmsg.printErrorMessage("Database DSN not definied in the configuration file.", ErrorMessage.EMessageTypes.TYPE_ERROR);
			return null;
		}

		// get dbCredentials
		switch (baseconf.getDBCredentialMethod()) {
		case ENCRYPTED:
			// decrypt username+password
			if (ppr == null) {
				return null;
			}

			// If all attempts fail, db_password stays null and the method returns null at the end.
			for (int i = 0; i < retryCount; i++) {
				db_cryptPassword = baseconf.getDBPassword();
				if (db_cryptPassword == null || db_cryptPassword.equals("")) {
					errmsg.printErrorMessage("No encrypted password found in configuration file!", ErrorMessage.EMessageTypes.TYPE_ERROR);
					return null;
				}
				db_username = baseconf.getDBUsername();

				// empty key id -> use default key
				try {
					// The password is decrypted with the user key loaded by the Crypto
					// constructor.
					db_password = Misc.b2s(crypto.decrypt (CryptoBackend.ECryptoPGP_KeyType.USER_KEY, db_cryptPassword.getBytes(), ppr, null, userData));
					break;
				}
				catch (SRGenericCryptoEngineException e) {
					errmsg.printErrorMessage ("Decryption of the database password failed: " + e.getLocalizedMessage(), ErrorMessage.EMessageTypes.TYPE_WARN);
				}
			}
			break;

		case NONE:
			// Empty strings make the URL placeholders disappear, so "u=%DB_USERNAME%" becomes
			// "u=".
			db_username = "";
			db_password = "";
			break;
		default:
			// get user input!
			if (input == null) {
				return null;
			}

			db_username = input.userInputText ("DB Logon", "Please enter the DB username:");

			db_password = input.userInputPassword ("DB Logon", "Please enter the DB password:");
			break;
		}

		if (db_dsn != null && db_username != null && db_password != null) {
			try {
				db_URL = baseconf.getDBURL();
				db_URL = db_URL.replace("%DB_USERNAME%", db_username);
				db_URL = db_URL.replace("%DB_PASSWORD%", db_password);

				dbconn = DBConn.getInstance (baseconf.getDBJDBC(), db_URL, errmsg);
				db_URL = null;
			} 
			catch (InstantiationException e) {
				throw new SRDBConnException (e);
			} 
			catch (IllegalAccessException e) {
				throw new SRDBConnException (e);
			} 
			catch (ClassNotFoundException e) {
				throw new SRDBConnException (e);
			} 
			catch (SQLException e) {
				throw new SRDBConnException (e);
			}
			finally {
				// Clears the local password reference whether or not the connection succeeded.
				db_password = null;
				System.gc();
			}

			// The connection is returned only after the signing key passes; failures propagate as
			// exceptions, and the connection is closed.
			try {
				crypto.verifySigningKey (signingconf, dbconn.getSigningKey(), ppr, skvr, userData);
			}
			catch (SRGenericCryptoModelException | SRGenericCryptoEngineException e) {
				// The connection is closed before the verification error is rethrown, so no
				// unverified connection stays open.
				dbconn.disconnect();
				throw e;
			}

			return dbconn;
		}

		// Reached when a credential is still null, for example after all decryption attempts have
		// failed.
		return null;
	}
}
