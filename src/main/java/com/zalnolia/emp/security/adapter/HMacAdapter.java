package com.zalnolia.emp.security.adapter;

import com.zalnolia.emp.ByteUtils;
import com.zalnolia.emp.MD5Hasher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.HMac;
import com.zalnolia.emp.security.sm.SMCipher;
import com.zalnolia.emp.tool.EMPConfig;

public final class HMacAdapter {

	private static SMCipher smCipher = SMCipher.getInstance();

	/**
	 * Digest the data with SHA1 or SM3 and return it as a hex string
	 * @param data data to be digested
	 * @return hex string of the digest, or null
	 * @see #SHA1(byte[])
	 */
	public static String getSHA1(byte[] data){
		String result = null;
		if(data!=null){
			byte[] temp = SHA1(data);
			if(temp != null){
				result = ByteUtils.toHexString(temp);
			}
		}
		return result;
	}

	/**
	 * encrypt the data with HMAC or SM3
	 * @param data data to be encrypted
	 * @param key the key used in encrypting
	 * @param encoding the character encoding of the data
	 * @return encrypted data
	 * @throws Exception
	 */
	public static byte[] encryptHMAC(byte[] data, byte[] key, String encoding) throws Exception{
		if(EMPConfig.newInstance().isUseSM()){
			return smCipher.encryptHmacSM3(data, key);
		}
		return HMac.encryptHMAC(data, key, encoding);
		
	}

	public static String encryptHMAC(String data, byte[] key, String encoding)
			throws Exception{
		if(EMPConfig.newInstance().isUseSM()){
			byte[] plainTxt = data.getBytes("UTF-8");
			byte[] signedTxt = smCipher.encryptHmacSM3(plainTxt, key);
			return Base64.encode(signedTxt);
		}
		return HMac.encryptHMAC(data, key, encoding);
	}

	/**
	 * digest the data with MD5 or SM3
	 * @param data data to be digested
	 * @return digested data
	 */
	public static byte[] MD5(byte[] data) {
		byte[] result = null;
		try {
			result = EMPConfig.newInstance().isUseSM() ? SMCipher.getInstance().hashSM3(data) : MD5Hasher.digest(data);
		} catch (Exception e) {
			//ignored
		}
		return result;
	}

	/**
	 * digest the data with SHA1 or SM3
	 * @param data data to be digested
	 * @return digested data
	 */
	public static byte[] SHA1(byte[] data) {
		byte[] result = null;
		try {
			result = EMPConfig.newInstance().isUseSM() ? SMCipher.getInstance().hashSM3(data) : HMac.SHA1(data);
		} catch (Exception e) {
			//ignored
		}
		return result;
	}
}
