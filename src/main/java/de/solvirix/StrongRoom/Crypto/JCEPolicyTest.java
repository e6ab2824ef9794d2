/*
 * Encrypts one 8-byte block with Blowfish in ECB mode without padding, first under an 8-byte key
 * and then under a 24-byte key. It reports the largest key size, in bits, that encrypted without
 * throwing.
 */
package de.solvirix.StrongRoom.Crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class JCEPolicyTest {
    // Probes the largest Blowfish key size the installed JCE policy accepts.
    public static int getMaxBits() {
        // Returned unchanged when the 64-bit attempt throws.
        int max = 56;
        try {
            byte[] data = new byte[]{
                    0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7
            };
            byte[] keyData64 = new byte[]{
                    0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7
            };
            SecretKey key64 = new SecretKeySpec(keyData64, "Blowfish");
            // NoPadding needs the input to be a whole 8-byte Blowfish block, and data is exactly
            // one block.
            Cipher bfc = Cipher.getInstance("Blowfish/ECB/NoPadding");
            bfc.init(Cipher.ENCRYPT_MODE, key64);
            bfc.doFinal(data);
            max = 64;

            byte[] keyData192 = new byte[]{
                    0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7,
                    0x8, 0x9, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf,
                    0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17
            };
            SecretKey key192 = new SecretKeySpec(keyData192, "Blowfish");
            // The same Cipher object is re-initialised with the longer key, so no second
            // getInstance is needed.
            bfc.init(Cipher.ENCRYPT_MODE, key192);
            bfc.doFinal(data);
            // Any Throwable, such as a missing algorithm or a key length the policy refuses, ends
            // the probe and keeps the last size reached; 192 is the highest size tried.
            max = 192;
        } catch (Throwable t) {}
        return max;
    }
}
