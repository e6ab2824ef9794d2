/*
 * Wraps one JDBC connection opened by getInstance and offers read methods for signing keys, public
 * keys, roles, user roles, entries and entry versions. Each read fills a local collection through
 * the shared query helper and a lambda that maps one row. A failing statement is passed to the
 * ErrorMessage, or ignored when there is none, and the method then returns what it collected so
 * far. Rows added before the failure stay in the result.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Log.ErrorMessage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One JDBC connection to the StrongRoom database. Every read reports a failing statement through
 * the ErrorMessage and then returns null or an empty list.
 */
public class DBConn
{
	private Connection conn;
	private ErrorMessage errmsg;

	private DBConn(Connection conn, ErrorMessage errmsg)
	{
		this.conn = conn;
		this.errmsg = errmsg;
	}

	@SuppressWarnings("deprecation")
	public static DBConn getInstance(String driverClass, String url, ErrorMessage errmsg) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException
	{
		// Loads and instantiates the driver class before the connection is opened, which lets a
		// driver that registers itself on loading do so first.
		Class.forName(driverClass).newInstance();
		return new DBConn(DriverManager.getConnection(url), errmsg);
	}

	public boolean isConnected()
	{
		try {
			// A failure to ask for the state counts as not connected.
			return conn != null && !conn.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public void disconnect()
	{
		try {
			// Errors are reported, not thrown, and isConnected is false afterwards.
			conn.close();
		} catch (SQLException e) {
			error(e);
		}
	}

	private void error(SQLException e)
	{
		if (errmsg != null)
			errmsg.printErrorMessage("Database error: " + e.getMessage(), ErrorMessage.EMessageTypes.TYPE_ERROR);
	}

	/**
	 * Reads one row of a result.
	 */
	private interface RowReader
	{
		public void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs the statement and hands each row to the reader; a failing statement is reported.
	 */
	private void query(RowReader reader, String sql, Object... args)
	{
		// Try-with-resources closes the statement, and with it the result set, even when a row
		// reader fails.
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				reader.read(rs);
		} catch (SQLException e) {
			error(e);
		}
	}

	/**
	 * The signing key with the highest serial, or null.
	 */
	public SigningKey getSigningKey()
	{
		final List<SigningKey> l = new LinkedList<SigningKey>();
		// With DESC and LIMIT 1 at most one row comes back, and an empty table gives null.
		query(rs -> l.add(new SigningKey(rs.getLong(1), rs.getString(2), rs.getString(3))),
				"SELECT serial, pubkey, sign_mkey FROM signingkey ORDER BY serial DESC LIMIT 1");
		return l.isEmpty() ? null : l.get(0);
	}

	public List<PublicKey> getPublicKeys()
	{
		final List<PublicKey> l = new LinkedList<PublicKey>();
		query(rs -> l.add(new PublicKey(rs.getString(1), rs.getString(2), rs.getString(3))),
				"SELECT fpr, pubkey, sign_skey FROM publickey ORDER BY fpr");
		return l;
	}

	/**
	 * Every role by its id, each with its role key.
	 */
	public Map<Long, Role> getRoles()
	{
		final Map<Long, Role> m = new HashMap<Long, Role>();
		// The inner join leaves out any role whose role key is missing, and a repeated id keeps
		// the last row. Column 2, the role key fingerprint, goes into both the RoleKey and the
		// Role.
		query(rs -> m.put(rs.getLong(1), new Role(rs.getLong(1), new RoleKey(rs.getString(2), rs.getString(8), rs.getString(9)),
				rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5), rs.getBoolean(6), rs.getString(7))),
				"SELECT r.id, r.rkey_fpr, r.name, r.description, r.readonly, r.hidden, r.sign_skey, k.pubkey, k.enckey"
				+ " FROM role r JOIN rolekey k ON k.fpr = r.rkey_fpr");
		return m;
	}

	public List<UserRole> getUserRolesByFPR(String userKeyFPR)
	{
		final List<UserRole> l = new LinkedList<UserRole>();
		query(rs -> l.add(new UserRole(rs.getString(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5))),
				"SELECT ukey_fpr, role_id, rkey_fpr, sign_skey, sign_rkey FROM userrole WHERE ukey_fpr = ? ORDER BY role_id", userKeyFPR);
		return l;
	}

	/**
	 * The entries of a role, each with its customer and that role.
	 */
	public List<CryptoEntry> getCryptoEntriesByRole(final Role role)
	{
		final List<CryptoEntry> l = new LinkedList<CryptoEntry>();
		// The three flags are read with getObject, so SQL NULL stays null instead of becoming
		// false; every entry shares the Role object that was passed in.
		query(rs -> l.add(new CryptoEntry(rs.getLong(1), new Customer(rs.getLong(2), rs.getString(3)), rs.getString(4), rs.getString(5),
				role, rs.getString(6), (Boolean) rs.getObject(7), (Boolean) rs.getObject(8), (Boolean) rs.getObject(9),
				rs.getString(10), rs.getString(11), rs.getString(12))),
				"SELECT e.id, c.id, c.name, e.subject, e.description, e.rkey_fpr, e.exportable, e.readonly, e.hidden,"
				+ " e.ukey_fpr, e.sign_rkey, e.sign_ukey FROM cryptoentry e JOIN customer c ON c.id = e.customer_id"
				+ " WHERE e.role_id = ? ORDER BY e.id", role.getID());
		return l;
	}

	/**
	 * The versions of an entry, oldest first.
	 */
	public List<CryptoData> getCryptoData(final CryptoEntry ce)
	{
		final List<CryptoData> l = new LinkedList<CryptoData>();
		// Sorting by timestamp puts the newest version last.
		query(rs -> l.add(new CryptoData(ce, rs.getTimestamp(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5))),
				"SELECT tstamp, enc_data, ukey_fpr, sign_rkey, sign_ukey FROM cryptodata WHERE ce_id = ? ORDER BY tstamp", ce.getId());
		return l;
	}
}
