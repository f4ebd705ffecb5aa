/*
 * Hands out serial numbers for outgoing requests, signs data with HMAC-SHA1 and checks signatures
 * on incoming data. Ten group ids wait in a blocking queue. getGroup takes one into the shared
 * currentGroup, getSerialNumber reads it, and putGroup offers it back, so callers need that order.
 * The serial format depends on ClientHello.mTlsVersion. Signing uses ClientHello's client HMAC key
 * and checking uses its server HMAC key.
 */
package com.zalnolia.emp.net;

import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.Utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class TLSUtils {

	public static final byte GROUPNUM = 10;
	public static long mSerialN = 0;
	/**
	 * Raw queue of Integer group ids 0 to GROUPNUM-1. getGroup and putGroup also use it as their
	 * monitor.
	 */
	private static Queue groupQueue = null;
	private static int currentGroup = -1;
	/**
	 * One running counter per group, indexed by group id and starting at 0.
	 */
	protected static long[] groupSerials = null;

	static {
		if (groupQueue == null) {
			groupQueue = new LinkedList();
			groupSerials = new long[GROUPNUM];
			for (int i = 0; i < GROUPNUM; ++i) {
				groupQueue.offer(i);
				groupSerials[i] = 0;
			}
		}
	}

	// 请求获得同步组
	public static void getGroup() throws Exception {
		synchronized (groupQueue) {
			// A loop rather than an if: notifyAll wakes every waiter, and only those that still
			// find an id may poll one.
			while (groupQueue.isEmpty()) {
				groupQueue.wait();
			}
			currentGroup = (Integer) groupQueue.poll();
		}
	}

	// 请求得到流水号
	public static synchronized byte[] getSerialNumber() {
		byte[] outSerialNumber = null;
		if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
			// 第1-8个字节：增1
			mSerialN += 1;
			byte[] sNum = new byte[8];
			for (int i = 0; i < 8; i++) {
				// Big-endian packing with shifts of 56, 48 and so on down to 0. Example: mSerialN
				// 0 becomes 1, giving bytes 00 00 00 00 00 00 00 01 before Base64 encoding.
				sNum[i] = (byte) (mSerialN >> (56 - i * 8));
			}

			// base 64编码字节序列
			outSerialNumber = Base64.encode(sNum).getBytes();
		} else {
			// 第1个字节：同步组序列号
			byte[] cNum = new byte[1];
			// The group id from the last getGroup becomes a single byte; ids stay within 0 to 9,
			// so the cast loses nothing.
			for (int i = 0; i < 1; i++) {
				cNum[i] = (byte) currentGroup;
			}

			// 第2-9个字节：流水号
			long serial = groupSerials[currentGroup] + 1;
			// Example: with currentGroup 3 and groupSerials[3] equal to 4, serial is 5 and is
			// packed big-endian like the other path.
			byte[] sNum = new byte[8];
			for (int i = 0; i < 8; i++) {
				sNum[i] = (byte) (serial >> (56 - i * 8));
			}
			// The counter is stored before joining, so a failed join still uses up the number and
			// the method returns null.
			groupSerials[currentGroup] = serial;

			try {
				outSerialNumber = Utils.joinBytes(cNum, sNum);
			} catch (Exception e) {
				Utils.printException(e);
			}
		}

		return outSerialNumber;
	}

	// 归还同步组
	public static void putGroup() throws Exception {
		synchronized (groupQueue) {
			groupQueue.offer(currentGroup);
			groupQueue.notifyAll();
		}
	}

	// 签名
	public static String sign(String outString) throws Exception {
		// Returns null when no client key has been set.
		if (ClientHello.clientHmacKey != null) {
			return HMacAdapter.encryptHMAC(outString, ClientHello.clientHmacKey, "HmacSHA1");
		}
		return null;
	}

	// 签名
	public static byte[] sign(byte[] outString) throws Exception {
		if (ClientHello.clientHmacKey != null) {
			return HMacAdapter.encryptHMAC(outString, ClientHello.clientHmacKey, "HmacSHA1");
		}
		return null;
	}

	// 验签
	public static boolean signTheCheck(byte[] dataString, byte[] signString) throws Exception {
		byte[] signRet = null;
		// Without a server key every check fails. Otherwise the freshly computed digest must equal
		// signString byte for byte.
		if (ClientHello.serverHmacKey != null) {
			signRet = HMacAdapter.encryptHMAC(dataString, ClientHello.serverHmacKey, "HmacSHA1");
		} else {
			return false;
		}
		return Arrays.equals(signRet, signString);
	}
}
