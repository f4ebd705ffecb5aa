package com.zalnolia.emp.security.adapter;

import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.sm.SMCipher;
import com.zalnolia.emp.tool.EMPConfig;

public final class AESAdapter {
	
	private static SMCipher smCipher = SMCipher.getInstance();
	
	/**
	 * Decrypt the encrypted string
	 * @param base64Data Encrypted string based on Base64 Encoding
	 * @param key the key used in decrypting
	 * @param iv the iv used in decrypting
	 * @return the decrypted string by AES or SM4
	 * @throws Exception
	 */
	public static String decrypt(String base64Data, byte[] key, byte[] iv) throws Exception {
		if(EMPConfig.newInstance().isUseSM()){
			byte[] decoded = Base64.decodeToBytes(base64Data);
			byte[] result = smCipher.decryptSM4(decoded, key, iv);
			return new String(result, "UTF-8");
		}
		return AESCipher.decrypt(base64Data, key, iv);
	}
	
	/**
	 * decrypt byte[] by AES or SM4
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] base64Data, byte[] key, byte[] iv) throws Exception {
		if(EMPConfig.newInstance().isUseSM()){
			return smCipher.decryptSM4(base64Data, key, iv);
		}
		return AESCipher.decrypt(base64Data, key, iv);
	}
	
	/**
	 * Encrypt the string
	 * @param data Data to be encrypted
	 * @param key the key used in encrypting
	 * @param iv the iv used in encrypting
	 * @return encrypted string by AES or SM4
	 * @throws Exception
	 */
	public static String encrypt(String data, byte[] key, byte[] iv) throws Exception {
		if(EMPConfig.newInstance().isUseSM()){
			byte[] plainData = data.getBytes("UTF-8");
			return Base64.encode(smCipher.encryptSM4(plainData, key, iv));
		}
		return AESCipher.encrypt(data, key, iv);
	}
	
	/**
	 * encrypt byte[] by AES or SM4
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		if(EMPConfig.newInstance().isUseSM()){
			return smCipher.encryptSM4(data, key, iv);
		}
		return AESCipher.encrypt(data, key, iv);
	}
}
