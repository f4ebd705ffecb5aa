/*
 * Derives a process-wide AES key and IV from a seed string and keeps them in static fields for
 * other code to read. initialize hashes the seed twice and joins the two digests into one array.
 * It passes that array to ClientHello for the key and reverses its tail for the IV. isInitialized
 * reports whether initialize has run with a non-null seed.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.security.HMac;
import com.zalnolia.emp.tool.Utils;

/**
 * 由种子值派生的AES密钥和初始化向量。
 */
public class AesKeys {

	public static byte[] aesKey = null;
	public static byte[] aesIv = null;
	private static boolean initialized = false;

	/**
	 * 从 seed 初始化 AES key 和 IV.
	 * 
	 * @param seed seed string
	 */
	public static void initialize(String seed) {
		if (seed != null) {
			try {
				// The SHA-1 digest goes first and the MD5 digest second; the order matters because
				// deriveIv reads from the end of the joined array.
				byte[] sha = HMac.SHA1(seed.getBytes());
				byte[] md5 = MD5Hasher.digest(seed.getBytes());
				byte[] allsecret = new byte[sha.length + md5.length];
				System.arraycopy(sha, 0, allsecret, 0, sha.length);
				System.arraycopy(md5, 0, allsecret, sha.length, md5.length);

				aesKey = deriveAesKey(allsecret);
				aesIv = deriveIv(allsecret);
			} catch (Exception e) {
				Utils.printException(e);
			} finally {
				// This runs in finally, so the flag turns true even if hashing or derivation
				// throws, and aesKey and aesIv then keep their previous values.
				initialized = true;
			}
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 通过调用{@link ClientHello#getAESKey(byte[])}得到AES密钥。
	 */
	private static byte[] deriveAesKey(byte[] sessionSeed) throws Exception {
		return ClientHello.getAESKey(sessionSeed);
	}

	// create an IV for the AES 加密: 末尾16字节的逆序.
	private static byte[] deriveIv(byte[] sessionSeed) throws Exception {
		final int ivLength = 16;
		byte[] reversedNonce = new byte[ivLength];
		for (int i = 0; i < ivLength; i++){
			// iv[0] is the last byte of the input and iv[15] is the sixteenth byte from the end;
			// an input shorter than 16 bytes throws here, and initialize catches it.
			reversedNonce[i] = sessionSeed[sessionSeed.length - 1 - i];
		}
		return reversedNonce;
	}
}
