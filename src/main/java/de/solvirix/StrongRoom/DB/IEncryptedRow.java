/*
 * Contract for a row that carries ciphertext and names the key types it is encrypted for.
 */
package de.solvirix.StrongRoom.DB;

import de.solvirix.StrongRoom.Crypto.CryptoBackend.ECryptoPGP_KeyType;

import java.util.Set;

public interface IEncryptedRow {
	public String getEncryptedData();
	public void setEncryptedData(String enc_data);
	public Set<ECryptoPGP_KeyType> getEncKeySet();
}
