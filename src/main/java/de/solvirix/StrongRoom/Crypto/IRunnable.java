package de.solvirix.StrongRoom.Crypto;

/**
 * Handed through a decryption to the caller's own code.
 */
public interface IRunnable {
}
