package org.fenvovia.gnupg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.fenvovia.encoding.Base64;

/**
 * Pulls the creation time out of a version 3 OpenPGP signature.
 */
public class GnuPGSignature
{
	//
	// CONSTANTS
	//

	private static final int I_MILLISECONDS = 1000;
	private static final int OCTET_VERSION_3 = 3;
	private static final int OFFSET_OCTET_1 = 3;
	private static final int OFFSET_OCTET_2 = 4;
	private static final int OFFSET_OCTET_3 = 5;
	private static final int OFFSET_OCTET_4 = 6;
	
	//
	// PUBLIC STATIC METHODS
	//

	/**
	 * A method that reads the creation time of a version 3 OpenPGP signature encoded in Base 64 format.
	 * 
	 * @param s A signature in Base 64 format.
	 * @return The creation time encoded in the signature.
	 */
	public static long getTimeFromBase64 (String s)
	{
		long lTime = 0;
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Decoding runs by writing text into the Base64 stream; close must come before
			// toByteArray so the last bytes are flushed.
			OutputStreamWriter writer = new OutputStreamWriter(new Base64.OutputStream(output, false));
			writer.write(s);
			writer.close();
			byte[] buf = output.toByteArray();
			for (int i = 0; i < buf.length; i++)
			{
				// Takes the first byte equal to 3 as the version byte and reads four big-endian
				// bytes three to six positions after it. Too short a tail throws
				// ArrayIndexOutOfBoundsException, which is not caught.
				if (buf[i] == OCTET_VERSION_3)
				{
					// For example the bytes 5A 00 00 00 give 0x5A000000 seconds, which is
					// 1509949440000 ms.
					lTime = Long.parseLong(toHex(buf[i + OFFSET_OCTET_1]) + toHex(buf[i + OFFSET_OCTET_2]) + toHex(buf[i + OFFSET_OCTET_3]) + toHex(buf[i + OFFSET_OCTET_4]), 16) * I_MILLISECONDS;
					break;
				}
			}
		}
		catch (IOException e)
		{
		}
		// Returns 0 when no version byte is found or decoding fails.
		return lTime;
	}

	//
	// PRIVATE STATIC METHODS
	//
	
	/**
	 * A method that converts a byte to a two-digit hex string.
	 * 
	 * @param b A byte.
	 * @return A hex string.
	 */
	private static String toHex (byte b)
	{
		// Masking to 0xFF avoids a negative value for bytes above 0x7F.
		int x = b & 0xFF;
		String s = Integer.toString(x, 0x10);
		return (s.length() < 2 ? "0" : "") + s;
	}
}
