/*
 * Computes a SHA-1 digest and an HMAC under any algorithm name that Mac accepts, and supplies the
 * label byte strings for the handshake PRF. Each call builds a new MessageDigest or Mac, so the
 * calls share no state.
 */
package com.zalnolia.emp.security;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要, HMAC及握手协议中PRF用到的标签
 */
public class HMac {

	public static byte[] SHA1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	/**
	 * @param algorithm HmacSHA1, HmacMD5
	 */
	public static byte[] encryptHMAC(byte[] data, byte[] key, String algorithm) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		// The key spec carries the same algorithm name as the Mac.
		mac.init(new SecretKeySpec(key, algorithm));
		return mac.doFinal(data);
	}

	/**
	 * @return UTF-8数据的HMAC的Base64编码
	 */
	public static String encryptHMAC(String data, byte[] key, String algorithm) throws Exception {
		return Base64.encode(encryptHMAC(data.getBytes("UTF-8"), key, algorithm));
	}

	public static byte[] TLS_MD_CLIENT_FINISH_CONST() {
		// Each label call returns a new array, so a caller may change it; getBytes uses the
		// default charset, which encodes these ASCII labels one byte a character.
		return "client finished".getBytes();
	}

	public static byte[] TLS_MD_SERVER_FINISH_CONST() {
		return "server finished".getBytes();
	}

	public static byte[] TLS_MD_MASTER_SECRET_CONST() {
		return "master secret".getBytes();
	}

	public static byte[] TLS_MD_MASTER_SECRET2_CONST() {
		return "master secret2".getBytes();
	}

	public static byte[] TLS_MD_CLIENT_SERVER_KEYIVMAC_CONST() {
		return "client server key iv mac".getBytes();
	}

	public static byte[] TLS_ONCE_SECRET_CONST() {
		return "once secret".getBytes();
	}
}
