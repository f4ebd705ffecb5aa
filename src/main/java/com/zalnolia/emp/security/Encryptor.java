/*
 * Encrypts field values before they are sent and derives the AES keys used for that. encryptValue
 * loads an RSA certificate on first use, caching it. A PEM string set through
 * setRSACipherCerString is used if present, and otherwise the certificate file path. It then
 * applies Base64 or RSA according to the type code and, for some types, wraps the result in AES.
 * The AES key and IV are cached in KEYTEMP/IVTEMP; when both are absent, a new pair is derived
 * through the TLS PRF from ClientHello's secret and fresh random values. initCustomerSecretKey
 * separately builds AESCipher's customer key and IV from device and app identifiers.
 */
package com.zalnolia.emp.security;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalnolia.emp.TlsPrf;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.security.adapter.MD5Adapter;
import com.zalnolia.emp.security.adapter.RSAAdapter;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

/**
 * 密码加密类
 */
public class Encryptor {

    /**
     * Temporary AES key and IV shared by all calls; once both are set, later AES-wrapped
     * encryptions reuse them, and both being null triggers a fresh derivation.
     */
    public static byte[] KEYTEMP = null;
    public static byte[] IVTEMP = null;

    public static final String DYNAMIC_KEY = "/user_s/dynamickey?";

    private static String certFilePath = "rootCA/A1Cert.crt";
    private static String certString = null;
    /**
     * Cached certificate object; null means encryptValue reloads it, which the two setters force.
     */
    private static Object certificate = null;

    /**
     * 对加密数据进行加密
     * 
     * @param ctx
     *            上下文
     * @param encType
     *            加密类型
     * @param value
     *            见秘数据字符串
     * @param task
     *            用于取消的线程Task
     * @return 加密后的字符串
     * @throws Exception
     *             所有异常
     */
    public static String encryptValue(Context ctx, String encType, String value, EMPThreadPool.Task task) throws Exception {

        // Null input or type is returned unchanged, before any certificate is loaded.
        if (null == value || null == encType) {
            return value;
        }
        
        // A configured certificate string takes precedence over the file path and is wrapped in
        // PEM header and footer lines, then read as ISO-8859-1 bytes.
        if (null == certificate) {
            if (null != certString) {
                String cert = "-----BEGIN CERTIFICATE-----\n" + certString + "\n-----END CERTIFICATE-----";
                certificate = RSAAdapter.getCertificate(cert.getBytes("ISO-8859-1"));
            } else {
                certificate = RSAAdapter.getCertificate(certFilePath, ctx);
            }
        }
        
        String rsaEncryptedString = value;
        String finalEncryptedString;

        // Types 01, E1, AE1 and A1 keep this true; A0 and unrecognised types skip AES, so an
        // unrecognised type returns the value untouched.
        boolean isNeedAES = true;

        // 根据加密类型进行加密操作
        if (encType.equals("01") || encType.equals("E1") || encType.equals("AE1")) {

            // Base64 here only so the AES step, which always decodes its input back to bytes, gets
            // the raw UTF-8 bytes.
            rsaEncryptedString = Base64.encode(rsaEncryptedString.getBytes("UTF-8"));

        } else if (encType.equals("A0")) {

            Object key = RSAAdapter.getPublicKey(certificate);
            rsaEncryptedString = Base64.encode(RSAAdapter.doPublicEncrypt(rsaEncryptedString.getBytes("UTF-8"), key,
                    "RSA/ECB/PKCS1Padding"));
            isNeedAES = false;

        } else if (encType.equals("A1")) {

            Object key = RSAAdapter.getPublicKey(certificate);
            rsaEncryptedString = Base64.encode(RSAAdapter.doPublicEncrypt(rsaEncryptedString.getBytes("UTF-8"), key,
                    "RSA/ECB/PKCS1Padding"));
        } else {
            isNeedAES = false;
        }

        finalEncryptedString = rsaEncryptedString;

        // 临时密钥存在, 且需要对加密数据进行AES加密
        if (isNeedAES && KEYTEMP != null && IVTEMP != null) {
            finalEncryptedString = Base64.encode(AESAdapter.encrypt(Base64.decodeToBytes(rsaEncryptedString), KEYTEMP,
                    IVTEMP));

            // 临时密钥不存在, 且需要对加密数据进行AES加密
        } else if (isNeedAES && KEYTEMP == null && IVTEMP == null) {

            // TLS1.3及以下
            byte[] clientRandom, serverRandom, expRandom;
            if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
                byte[] clientGMTUnixTime = Utils.getClientGMTUnixTime();
                clientRandom = ClientHello.getClientRandom(28);
                // The time bytes and 28 random bytes are packed into this fixed 32-byte array.
                expRandom = new byte[32];
                System.arraycopy(clientGMTUnixTime, 0, expRandom, 0, clientGMTUnixTime.length);
                System.arraycopy(clientRandom, 0, expRandom, clientGMTUnixTime.length, clientRandom.length);

                // The request is encrypted with the static client key and IV, and the reply is
                // decrypted below with the static server key and IV.
                String out = AESAdapter.encrypt(
                        "clientrandom=" + Utils.escapeURIComponent(Base64.encode(expRandom)),
                        AESCipher.clientKey_, AESCipher.clientIv_);

                CryptoHttpManager httpMgr = new CryptoHttpManager(ctx);
                String response = (String) httpMgr.sendPostRequest(DYNAMIC_KEY, out, false, null, null, task);

                if (response == null) {
                    throw new Exception(EMPTips.getHttpException());
                } else if (response.indexOf("<error") != -1) {
                    String str = Utils.getXMLResponseAttribute(response, "string=\"", 0, '\"');
                    if (HttpManager.mIsTimeout || HttpManager.mIsAppUpgrading) {
                        return str;
                    }
                    throw new Exception(str);
                }

                String serverRandomStr = Utils.getXMLResponseAttribute(
                        AESAdapter.decrypt(response, AESCipher.serverKey_, AESCipher.serverIv_),
                        "serverrandom=\"", 0, '\"');
                serverRandom = Base64.decodeToBytes(serverRandomStr);
                
                // Seed = 32 client bytes followed by the server random.
                byte[] randomSum = new byte[expRandom.length + serverRandom.length];
                System.arraycopy(expRandom, 0, randomSum, 0, expRandom.length);
                System.arraycopy(serverRandom, 0, randomSum, expRandom.length, serverRandom.length);
                expRandom = randomSum;
            } else {
                // For newer TLS versions the server random comes from the handshake, and the fresh
                // 32-byte client random is stored in CryptoHttpManager.mOnceRNC.
                serverRandom = ClientHello.mRNS;
                clientRandom = ClientHello.getClientRandom(32);
                CryptoHttpManager.mOnceRNC = clientRandom;

                expRandom = new byte[serverRandom.length + clientRandom.length];
                System.arraycopy(clientRandom, 0, expRandom, 0, serverRandom.length);
                System.arraycopy(serverRandom, 0, expRandom, serverRandom.length, clientRandom.length);
            }

            // A 48-byte master secret from the pre-master secret, constant label and seed;
            // ClientHello slices the key and IV out of it.
            byte[] masterSecret = TlsPrf.tlsPrf(ClientHello.mPMS2, HMac.TLS_ONCE_SECRET_CONST(), expRandom,
                    48);
            byte[] key = ClientHello.getAESKey(masterSecret);
            byte[] iv = ClientHello.getAESIv(masterSecret);

            // Caching here sends later calls down the first branch without another server round
            // trip.
            KEYTEMP = key;
            IVTEMP = iv;
            finalEncryptedString = Base64.encode(AESAdapter.encrypt(Base64.decodeToBytes(rsaEncryptedString), key, iv));

        }

        return finalEncryptedString;

    }

    /**
     * 初始化自定义加密方式中用到的AES密钥 由于Customer加密方式的密钥由手机型号、唯一标识、应用名称合成 所以初始化的方法单独抽离出来
     * 
     * @param installActivity
     *            实例
     */
    public static void initCustomerSecretKey(Activity installActivity) {
        // Any failure is printed and swallowed, leaving the previous customer key and IV in place.
        try {
            // 获取设备唯一标识
            TelephonyManager telephonyManager = (TelephonyManager) installActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEINo = telephonyManager.getDeviceId();
            String deviceName = Build.DEVICE;
            String appName = installActivity.getPackageName();

            if (null == appName) {
                appName = "com.zalnolia.emp";
            }
            IMEINo = IMEINo == null ? "" : IMEINo;
            deviceName = deviceName == null ? "" : deviceName;
            // SHA-1 (20 bytes) and MD5 (16 bytes) of this string are joined into a 36-byte digest
            // that feeds the key.
            String secret = IMEINo + deviceName + appName + "pubmodulus" + "HmacMD5";
            byte[] sha1Secrety = HMacAdapter.SHA1(secret.getBytes());
            byte[] md5Secrety = MD5Adapter.getMD5(secret.getBytes());
            byte[] md5Sha1Secrety = new byte[sha1Secrety.length + md5Secrety.length];
            System.arraycopy(sha1Secrety, 0, md5Sha1Secrety, 0, sha1Secrety.length);
            System.arraycopy(md5Secrety, 0, md5Sha1Secrety, sha1Secrety.length, md5Secrety.length);

            AESCipher.customerKey_ = ClientHello.getAESKey(md5Sha1Secrety);

            // Iv是合成摘要末尾16字节的逆序byte[]
            byte[] IV = new byte[16];
            // With 36 bytes, IV[0] is byte 35 and IV[15] is byte 20, so the IV is the MD5 part
            // reversed.
            for (int i = 0; i < 16; i++) {
                IV[i] = md5Sha1Secrety[md5Sha1Secrety.length - 1 - i];
            }
            AESCipher.customerIv_ = IV;
        } catch (Exception e) {
            Utils.printException(e);
        }
    }

    /**
     * Clearing the cached certificate makes the next encryptValue load from the new path, unless a
     * certificate string is also set.
     */
    public static void setRSACipherCerFilePath(String path) {
        certFilePath = path;
        certificate = null;
    }

    /**
     * A non-null string overrides the file path from the next encryptValue call on.
     */
    public static void setRSACipherCerString(String certStr) {
        certString = certStr;
        certificate = null;
    }

}
