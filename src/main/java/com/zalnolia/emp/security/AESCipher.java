/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, either on raw bytes or on
 * strings, where the plaintext is UTF-8 and the ciphertext travels as Base64. The static key and
 * IV fields are holders for the key material used elsewhere.
 */
package com.zalnolia.emp.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC加解密, PKCS5填充
 */
public class AESCipher {

	public static byte[] clientKey_;
	public static byte[] clientIv_;
	public static byte[] serverKey_;
	public static byte[] serverIv_;
	public static byte[] customerKey_;
	public static byte[] customerIv_;

	private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
		// A new Cipher on every call, so no cipher state is shared between calls or threads.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV must be 16 bytes; the key length picks the AES variant, and 32 bytes gives
		// AES-256.
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
	}

	/**
	 * @return 密文的Base64编码
	 */
	public static String encrypt(String data, byte[] key, byte[] iv) throws Exception {
		return Base64.encode(encrypt(data.getBytes("UTF-8"), key, iv));
	}

	/**
	 * @param base64Data 密文的Base64编码
	 * @return 明文(UTF-8)
	 */
	public static String decrypt(String base64Data, byte[] key, byte[] iv) throws Exception {
		// Ciphertext whose padding does not check out after decryption throws instead of returning
		// text.
		return new String(decrypt(Base64.decodeToBytes(base64Data), key, iv), "UTF-8");
	}
}
