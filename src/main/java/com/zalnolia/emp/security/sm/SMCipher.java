/*
 * Wraps native SM2, SM3 and SM4 routines from the android_sm_cipher library behind one lazily
 * created shared instance. Public methods pass each array together with its length to the native
 * call, and most return null or false on null input instead of calling native code. Certificates
 * stay on the native side and are referred to by an int handle, which RSAAdapter later passes to
 * publicEncrypt.
 */
package com.zalnolia.emp.security.sm;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;

public class SMCipher {
	static {
		// Runs once when the class initializes, so the library is loaded before any native method
		// can be called.
		System.loadLibrary("android_sm_cipher");
	}
	
	private native byte[] generateKeysSM2();
	
	private native byte[] doEncryptSM4(byte[] target, int targetLength, byte[] key, byte[] iv);
	
	private native byte[] doDecryptSM4(byte[] cipherText, int cipherLength, byte[] key, byte[] iv);
	
	private native byte[] doPublicEncryptSM2(byte[] target, int targetLength, int handler);
	
	private native byte[] doEncryptHmacSM3(byte[] target, int targetLength, byte[] key, int keyLength);
	
	private native byte[] doEncryptSM3(byte[] target, int targetLength);
	
	private native int generateCertifacationSM2(byte[] certData, int dataLength);
	
	private native boolean verifyCertificateSM2(byte[] cert, int certLength, byte[] caCert, int caCertLength, byte[] userId, int userIdLength);
	
	private native byte[] signSM2(byte[] data, int dataLength, byte[] key, int keyLength, String userId);

	private native byte[] getPublicKeySM2(byte[] prikey, int length);

	private static SMCipher instance = null;
	
	private SMCipher(){}
	
	public static SMCipher getInstance(){
		if(instance ==  null){
			instance = new SMCipher();
		}
		return instance;
	}
	
	public byte[] generateKeys(){
		return generateKeysSM2();
	}
	
	public byte[] encryptSM4(byte[] target, byte[] key, byte[] iv) throws UnsupportedEncodingException{
		// A null iv is passed through to native code, as every call from DESAdapter does.
		if(target == null || key == null) return null;
		return doEncryptSM4(target, target.length, key, iv);
	}
	
	public byte[] decryptSM4(byte[] cipherData, byte[] key, byte[] iv) throws UnsupportedEncodingException{
		if(cipherData == null || key == null) return null;
		return doDecryptSM4(cipherData, cipherData.length, key, iv);
	}
	
	public byte[] hashSM3(byte[] target){
		return target == null ? null : doEncryptSM3(target, target.length);
	}
	
	public byte[] publicEncrypt(byte[] target, int handler){
		return target == null ? null : doPublicEncryptSM2(target, target.length, handler);
	}
	
	public byte[] encryptHmacSM3(byte[] target, byte[] key){
		if(target == null || key == null ){
			return null;
		}
		return doEncryptHmacSM3(target, target.length, key, key.length);
	}

	public int generateCertificate(byte[] data) throws CertificateException{
		// -1 marks failure: null data or a native result of -1 both throw CertificateException, so
		// callers never receive -1.
		int result = -1;
		if(data != null){
			result = generateCertifacationSM2(data, data.length);
		}
		
		if(result == -1){
			throw new CertificateException("Generate certifacation for SM2 failed!!!");
		}
		
		return result;
	}
	
	public boolean verifyCertificate(byte[] cert, byte[] caCert, byte[] userId) {
		boolean result = false;
		// Null cert or CA data returns false without calling native code.
		if(cert != null && caCert != null){
			int userIdLength = 0;
			if(userId != null){
				userIdLength = userId.length;
			}
			result = verifyCertificateSM2(cert, cert.length, caCert, caCert.length, userId, userIdLength);
		}
		
		return result;
	}
	
	public byte[] signSM22(byte[] data, byte[] key, String userId){
		// There is no null check here, so null data or a null key throws NullPointerException when
		// its length is read.
		return signSM2(data, data.length, key, key.length, userId);
	}

	public byte[] getPublicKey(byte[] prikey){
		// Likewise, a null prikey throws NullPointerException.
		return getPublicKeySM2(prikey, prikey.length);
	}
	
}
