/*
 * Parses X.509 certificates from bytes or from an asset file, checks a certificate's signature
 * against a public key, encrypts with any transformation name, and creates or rebuilds RSA keys.
 * genKeys writes each key as a "modulus@exponent" string of decimal numbers, and getPublicKey and
 * getPrivateKey rebuild keys from the two decimal halves of such a string. Key objects are built
 * from modulus and exponent only, with no CRT values.
 */
package com.zalnolia.emp.security;

import android.content.Context;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.net.ClientHello;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA证书, 密钥及加密
 */
public class RSACipher {

	/**
	 * @param data X.509证书, DER或PEM
	 */
	public static X509Certificate getCertificate(byte[] data) throws CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// The factory accepts both DER and PEM input; a stream that is not a certificate throws
		// CertificateException.
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(data));
	}

	/**
	 * @param path assets目录下的证书文件
	 */
	public static X509Certificate getCertificate(String path, Context context) throws CertificateException,
			IOException {
		return getCertificate(FileManager.readAssetFile(context, path));
	}

	public static boolean verifyCertificateWithPubKey(Certificate cert, PublicKey key) {
		try {
			// Verification fails by throwing, whether the signature does not match or the
			// algorithm is unsupported; every such exception becomes false.
			cert.verify(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] doEncrypt(byte[] data, Key key, String algorithm) throws Exception {
		// algorithm is a full transformation such as "RSA/ECB/PKCS1Padding"; plain "RSA" leaves
		// the mode and padding to the provider's defaults.
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/**
	 * 生成1024位密钥对, 以"模@指数"保存到公钥和私钥文件
	 */
	public static void genKeys(Context context, String seed) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024, new SecureRandom());
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pubKey = (RSAPublicKey) pair.getPublic();
		RSAPrivateKey priKey = (RSAPrivateKey) pair.getPrivate();
		// String concatenation writes each BigInteger in decimal, for example modulus 3233 and
		// exponent 17 give "3233@17".
		FileManager.saveFileByAD(context, pubKey.getModulus() + "@" + pubKey.getPublicExponent(),
				ClientHello.PUBLIC_KEY_PATH);
		FileManager.saveFileByAD(context, priKey.getModulus() + "@" + priKey.getPrivateExponent(),
				ClientHello.PRIVATE_KEY_PATH);
	}

	public static PublicKey getPublicKey(String modulus, String exponent) throws Exception {
		// Both strings must be decimal digits, the halves of a saved string split at '@'; anything
		// else throws NumberFormatException.
		return KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	public static PrivateKey getPrivateKey(String modulus, String exponent) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}
}
