/*
 * Contract for a signed row: the strings to sign, plus one signature per key type, read and
 * written by type.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.Map;

public interface ISignedRow
{
	public String[] getSignStrings();
	public Map<ECryptoPGP_KeyType, String> getSignKeyMap();
	public void setSigningData(ECryptoPGP_KeyType kt, String sig);
}
