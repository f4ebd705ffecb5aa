/*
 * Turns bytes into lowercase hex, high nibble first, two characters per byte.
 */
package com.zalnolia.emp;

public class ByteUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The & 0xf drops the sign-extended bits, so byte -1 gives 'f'.
			chars[2 * i] = HEX[(data[i] >> 4) & 0xf];
			chars[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(chars);
	}
}
