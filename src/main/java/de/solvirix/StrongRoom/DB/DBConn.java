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
		Class.forName(driverClass).newInstance();
		return new DBConn(DriverManager.getConnection(url), errmsg);
	}

	public boolean isConnected()
	{
		try {
			return conn != null && !conn.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public void disconnect()
	{
		try {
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

	private ResultSet query(String sql, Object... args) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps.executeQuery();
	}

	/**
	 * The signing key with the highest serial, or null.
	 */
	public SigningKey getSigningKey()
	{
		try {
			ResultSet rs = query("SELECT serial, pubkey, sign_mkey FROM signingkey ORDER BY serial DESC");
			if (rs.next())
				return new SigningKey(rs.getLong(1), rs.getString(2), rs.getString(3));
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	public List<PublicKey> getPublicKeys()
	{
		List<PublicKey> l = new LinkedList<PublicKey>();
		try {
			ResultSet rs = query("SELECT fpr, pubkey, sign_skey FROM publickey ORDER BY fpr");
			while (rs.next())
				l.add(new PublicKey(rs.getString(1), rs.getString(2), rs.getString(3)));
		} catch (SQLException e) {
			error(e);
		}
		return l;
	}

	/**
	 * Every role by its id, each with its role key.
	 */
	public Map<Long, Role> getRoles()
	{
		Map<Long, Role> m = new HashMap<Long, Role>();
		try {
			ResultSet rs = query("SELECT r.id, r.rkey_fpr, r.name, r.description, r.readonly, r.hidden, r.sign_skey, k.pubkey, k.enckey"
					+ " FROM role r JOIN rolekey k ON k.fpr = r.rkey_fpr");
			while (rs.next()) {
				RoleKey rk = new RoleKey(rs.getString(2), rs.getString(8), rs.getString(9));
				m.put(rs.getLong(1), new Role(rs.getLong(1), rk, rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getBoolean(5), rs.getBoolean(6), rs.getString(7)));
			}
		} catch (SQLException e) {
			error(e);
		}
		return m;
	}

	public List<UserRole> getUserRolesByFPR(String userKeyFPR)
	{
		List<UserRole> l = new LinkedList<UserRole>();
		try {
			ResultSet rs = query("SELECT ukey_fpr, role_id, rkey_fpr, sign_skey, sign_rkey FROM userrole WHERE ukey_fpr = ? ORDER BY role_id", userKeyFPR);
			while (rs.next())
				l.add(new UserRole(rs.getString(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5)));
		} catch (SQLException e) {
			error(e);
		}
		return l;
	}

	/**
	 * The entries of a role, each with its customer and that role.
	 */
	public List<CryptoEntry> getCryptoEntriesByRole(Role role)
	{
		List<CryptoEntry> l = new LinkedList<CryptoEntry>();
		try {
			ResultSet rs = query("SELECT e.id, c.id, c.name, e.subject, e.description, e.rkey_fpr, e.exportable, e.readonly, e.hidden,"
					+ " e.ukey_fpr, e.sign_rkey, e.sign_ukey FROM cryptoentry e JOIN customer c ON c.id = e.customer_id"
					+ " WHERE e.role_id = ? ORDER BY e.id", role.getID());
			while (rs.next())
				l.add(new CryptoEntry(rs.getLong(1), new Customer(rs.getLong(2), rs.getString(3)), rs.getString(4), rs.getString(5),
						role, rs.getString(6), (Boolean) rs.getObject(7), (Boolean) rs.getObject(8), (Boolean) rs.getObject(9),
						rs.getString(10), rs.getString(11), rs.getString(12)));
		} catch (SQLException e) {
			error(e);
		}
		return l;
	}

	/**
	 * The versions of an entry, oldest first.
	 */
	public List<CryptoData> getCryptoData(CryptoEntry ce)
	{
		List<CryptoData> l = new LinkedList<CryptoData>();
		try {
			ResultSet rs = query("SELECT tstamp, enc_data, ukey_fpr, sign_rkey, sign_ukey FROM cryptodata WHERE ce_id = ? ORDER BY tstamp", ce.getId());
			while (rs.next())
				l.add(new CryptoData(ce, rs.getTimestamp(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
		} catch (SQLException e) {
			error(e);
		}
		return l;
	}
}
