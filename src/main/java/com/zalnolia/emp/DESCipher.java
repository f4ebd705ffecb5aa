/*
 * Wraps javax.crypto DES in ECB mode. encrypt takes UTF-8 text and returns Base64, and decrypt
 * reverses it. decryptWithoutPadding returns the raw bytes. All three go through doFinal, which
 * returns null instead of throwing on any failure.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.tool.Utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密(ECB), 密钥取前8字节
 */
public class DESCipher {

	private static byte[] doFinal(String transformation, int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// A key shorter than 8 bytes makes DESKeySpec throw, so doFinal returns null.
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Utils.printException(e);
			return null;
		}
	}

	/**
	 * @return 密文的Base64编码
	 */
	public static String encrypt(String data, byte[] key) throws UnsupportedEncodingException {
		byte[] result = doFinal("DES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key);
		return result == null ? null : Base64.encode(result);
	}

	public static String decrypt(String base64Data, byte[] key) throws UnsupportedEncodingException {
		byte[] result = doFinal("DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, Base64.decodeToBytes(base64Data), key);
		return result == null ? null : new String(result, "UTF-8");
	}

	public static byte[] decryptWithoutPadding(String base64Data, byte[] key) {
		// With NoPadding any padding stays in the result, and the input must be a multiple of 8
		// bytes.
		return doFinal("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, Base64.decodeToBytes(base64Data), key);
	}
}
