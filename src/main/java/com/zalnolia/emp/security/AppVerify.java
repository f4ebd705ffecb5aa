/*
 * Loads the native AppVerify library when the class is loaded. verify passes the package-name
 * bytes and their length, with the context, to the native routine, and returns the result
 * Base64-encoded, or null if that result is null or the call throws.
 */
package com.zalnolia.emp.security;

import android.content.Context;

import com.zalnolia.emp.tool.Utils;

/**
 * 刷应用安装包的安全
 */
public class AppVerify {
	static {
		try {
			System.loadLibrary("AppVerify");
		} catch (Throwable e) {
			Utils.printLog("AppVerify", "Load libAppVerify failed");
			Utils.printException(e);
		}
	}

	private static native byte[] verifyHashByC(byte[] packageName, int len, Context mContext);

	public static String verify(byte[] packageName, Context mContext) {
		String verifyStr = null;
		try {
			byte[] result = verifyHashByC(packageName, packageName.length, mContext);
			
			if (result != null) {
				verifyStr = Base64.encode(result);
				if (verifyStr != null) {
					Utils.printLog("AppVerify", verifyStr);
				}
			}
		} catch (Throwable e) {
			verifyStr = null;
			Utils.printException(e);
		}
		return verifyStr;
	}
	
}
