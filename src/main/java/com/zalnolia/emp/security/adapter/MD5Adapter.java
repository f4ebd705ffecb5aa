/*
 * Returns an SM3 hash when the configuration enables SM algorithms, otherwise an MD5 digest.
 */
package com.zalnolia.emp.security.adapter;

import com.zalnolia.emp.MD5Hasher;
import com.zalnolia.emp.security.sm.SMCipher;
import com.zalnolia.emp.tool.EMPConfig;

public class MD5Adapter {

	public static byte[] getMD5(byte[] data) {
		return EMPConfig.newInstance().isUseSM() ? SMCipher.getInstance().hashSM3(data) : MD5Hasher.digest(data);
	}

}
