/*
 * Holds the handshake message type codes and the two-byte cipher suite identifiers.
 */
package com.zalnolia.emp;

/**
 * 握手消息类型码及密码套件
 */
public class HandshakeConstants {

	public enum HandshakeType {
		/**
		 * Constant order matters, because TYPE_CODES[ordinal()] gives each code; for example,
		 * finished has ordinal 7 and code 20.
		 */
		client_hello, server_hello, certificate, server_key_exchange, certificate_request,
		certificate_verify, client_key_exchange, finished, ChangeCipherSpec, InitContent
	}

	/** 按HandshakeType顺序 */
	public static final byte[] TYPE_CODES = { 1, 2, 11, 12, 13, 15, 16, 20, 21, 22 };

	/** TLS_RSA_WITH_AES_256_CBC_SHA */
	public static final byte[] CIPHER_SUITES = { 0x00, 0x35 };

	/** TLS_EMPTY_RENEGOTIATION_INFO_SCSV */
	public static final byte[] EXTRA_CIPHER_SUITES = { 0x00, (byte) 0xFF };

	/** ECC_SM4_CBC_SM3 (GM/T 0024) */
	public static final byte[] SM_CIPHER_SUITES = { (byte) 0xE0, 0x13 };
}
