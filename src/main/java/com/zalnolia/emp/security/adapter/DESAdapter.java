package com.zalnolia.emp.security.adapter;

import com.zalnolia.emp.DESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.sm.SMCipher;
import com.zalnolia.emp.tool.EMPConfig;

import java.io.UnsupportedEncodingException;

public class DESAdapter {

	private static SMCipher smCipher = SMCipher.getInstance();
	
	/**
	 * Encrypt the string 
	 * @param data data to be encrypted
	 * @param key the key used in encrypting
	 * @return encrypted string
	 * @throws UnsupportedEncodingException 
	 */
	public static String doEncrypt(String data, byte[] key) throws UnsupportedEncodingException {
		if(EMPConfig.newInstance().isUseSM()){
			byte[] plainTxt = data.getBytes("UTF-8");
			return Base64.encode(smCipher.encryptSM4(plainTxt, key, null));
		}
		return DESCipher.encrypt(data, key);
	}
	
	/**
	 * Decrypt the encrypted string
	 * @param base64Data encrypted string that need decrypted
	 * @param key the key used in decrypting
	 * @throws UnsupportedEncodingException
	 */
	public static String doDecrypt(String base64Data, byte[] key) throws UnsupportedEncodingException {
		String result;

		if(EMPConfig.newInstance().isUseSM()){
			byte[] source = Base64.decodeToBytes(base64Data);
			byte[] resultbt = smCipher.decryptSM4(source, key, null);
			result = new String(resultbt, "UTF-8");
		}else{
			result = DESCipher.decrypt(base64Data, key);
		}

		return result;
	}
	
	public static byte[] doDecryptWithoutPadding(String str, byte[] key) throws UnsupportedEncodingException{
		byte[] result;
		
		if(EMPConfig.newInstance().isUseSM()){
			byte[] encoded = Base64.decodeToBytes(str);
			result = smCipher.decryptSM4(encoded, key, null);
		}else{
			result = DESCipher.decryptWithoutPadding(str, key);
		}
		
		return result;
		
	}
}
