/*
 * Encodes and decodes Base64 with the A–Z, a–z, 0–9, + and / alphabet and = padding, writing
 * output in full groups of four characters.
 */
package com.zalnolia.emp.security;

import java.io.ByteArrayOutputStream;

/**
 * 自定义的Base64编解码
 */
public final class Base64 {
	private final static char[] alphabet =
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps one character to its 6-bit value; = maps to 0 so padded groups still decode, and any
	 * other character throws a RuntimeException naming it.
	 */
	private static int decodeChar(char ch) {
		empty: {
			if (ch >= 'A' && ch <= 'Z') {
				return ch - 'A';
			}
			if (ch >= 'a' && ch <= 'z') {
				return (ch - 'a') + 26;
			}
			if (ch >= '0' && ch <= '9') {
				return ((ch - '0') + 26) + 26;
			}
			switch (ch) {
			case '+':
				return 62;
			case '/':
				return 63;
			case '=':
				return 0;
			default:
				break empty;
			}
		}
		throw (new RuntimeException("错误的数据格式引起decode出错: " + ch));
	}

	private static ByteArrayOutputStream decodeToStream(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = s.length();
		int i = 0;
		while (i < len) {
			// Whitespace and control characters are skipped only between four-character groups,
			// not inside one.
			while (i < len && s.charAt(i) <= ' ') {
				i++;
			}
			if (i == len) {
				break;
			}
			char tri0 = s.charAt(i);
			char tri1 = s.charAt(i + 1);
			char tri2 = s.charAt(i + 2);
			char tri3 = s.charAt(i + 3);

			// Packs four 6-bit values into 24 bits; for "TWE=", 19<<18 + 22<<12 + 4<<6 + 0 =
			// 5071104, which gives bytes 77 and 97 ("Ma") before the = stops decoding.
			int value = (decodeChar(tri0) << 18) + (decodeChar(tri1) << 12)
					+ (decodeChar(tri2) << 6) + (decodeChar(tri3));
			out.write((value >> 16) & 0xff);
			// Padding in the third position leaves one byte, and in the fourth position two;
			// decoding ends at the first padded group.
			if (s.charAt(i + 2) == '=') {
				break;
			}
			out.write((value >> 8) & 0xff);
			if (s.charAt(i + 3) == '=') {
				break;
			}
			out.write((value >> 0) & 0xff);
			i += 4;
		}
		return out;
	}

	/**
	 * 解码
	 */
	public static byte[] decodeToBytes(String s) {
		return s == null ? null : decodeToStream(s).toByteArray();
	}

	/**
	 * 解码
	 */
	public static String decodeToString(String s) {
		// The bytes are turned into a String with the platform default charset.
		return s == null ? null : decodeToStream(s).toString();
	}

	/**
	 * 编码
	 */
	public static String encode(byte[] b) {
		return encode(b, 0, b.length, null).toString();
	}

	/**
	 * 从offset开始编码len个字节，结果追加到result
	 */
	public static StringBuffer encode(final byte[] buf, final int offset,
			final int len, StringBuffer result) {
		if (result == null) {
			// The starting capacity is 1.5 times the whole array length, a little above the 4/3
			// growth of encoding.
			result = new StringBuffer(buf.length * 3 / 2);
		}
		int i = offset;
		// max is the last start index of a full three-byte group; for offset 0 and len 5, max is
		// 2, so one group is encoded and i stops at 3.
		int max = offset + len - 3;
		while (i <= max) {
			final int b =
					((buf[i] & 0xff) << 16) | ((buf[i + 1] & 0xff) << 8)
							| (buf[i + 2] & 0xff);
			result.append(alphabet[(b >> (18)) & 0x3f]);
			result.append(alphabet[(b >> (12)) & 0x3f]);
			result.append(alphabet[(b >> (6)) & 0x3f]);
			result.append(alphabet[(b >> (0)) & 0x3f]);
			i += 3;
		}
		// Two leftover bytes give three characters and one =; for len 5 this is i == 3.
		if (i == offset + len - 2) {
			final int b = ((buf[i] & 0xff) << 16) | ((buf[i + 1] & 0xff) << 8);
			result.append(alphabet[(b >> (18)) & 0x3f]);
			result.append(alphabet[(b >> (12)) & 0x3f]);
			result.append(alphabet[(b >> (6)) & 0x3f]);
			result.append("=");
		} else if (i == offset + len - 1) {
			// One leftover byte gives two characters and ==.
			final int b = ((buf[i] & 0xff) << 16);
			result.append(alphabet[(b >> (18)) & 0x3f]);
			result.append(alphabet[(b >> (12)) & 0x3f]);
			result.append("==");
		}
		return result;
	}
	
}
