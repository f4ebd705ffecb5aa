/*
 * Adds encryption and signing to HttpManager through its request hooks. transformBody encrypts
 * outgoing bodies and adds a sequence number, and prepareRequest adds an HMAC signature header.
 * decompressBody checks the signature on responses and, for versions above TLS_VERSION_1_3, also
 * decrypts them; doRequest decrypts responses for older versions. isResponseValid records when the
 * negotiated cipher expires, and doRequest renegotiates through ClientHello once that time has
 * passed. The reconnecting flag, the expiry time and mOnceRNC are static and so shared by every
 * instance.
 */
package com.zalnolia.emp.net;

import android.content.Context;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPExceptionUtils;
import com.zalnolia.emp.tool.Utils;

import java.util.Map;

/**
 * 对{@link HttpManager} 功能补充实现加密功能
 */
public class CryptoHttpManager extends HttpManager {
    /**
     * True only while doRequest is renegotiating: a request made meanwhile does not start another
     * renegotiation, and prepareRequest tags it with X-Emp-Rehandshake.
     */
    private static boolean reconnecting = false;
    /**
     * Absolute time in milliseconds after which the cipher is renegotiated; 0 means no expiry has
     * been received yet, which disables renegotiation.
     */
    private static long cipherExpireTime = 0;

    public static byte[] mOnceRNC = null;// 为null时使用新生成的客户端随机数
    /**
     * Controls AES encryption of bodies only on the path for versions above TLS_VERSION_1_3; older
     * versions follow mIsEncrypted instead.
     */
    private boolean encrypting = true;  //加密标识

    /**
     * 初始化HttpManager
     *
     * @param context
     */
    public CryptoHttpManager(Context context) {
        super(context);
    }

    /**
     * 初始化HttpManager
     *
     * @param context
     */
    public CryptoHttpManager(Context context, boolean encrypting) {
        super(context);
        this.encrypting = encrypting;
    }

    @Override
    protected Object doRequest(String method, Object requestData,
                               String multipartBoundary, String unbindData,
                               String contentType, Map headers,
                               EMPThreadPool.Task task) throws Exception {
        Object response = null;

        try {
            // Renegotiation runs only when the config allows it, none is already running, an
            // expiry is known and past, and the request is not to the exchange, handshake or hello
            // endpoints.
            if (EMPConfig.newInstance().isTlsReconnectAble()
                    && !reconnecting
                    && cipherExpireTime != 0
                    && System.currentTimeMillis() > cipherExpireTime
                    && method != null
                    && !method.contains("/user/exchange?")
                    && !method.contains("/user/handshake?")
                    && !method.contains("/user/hello?")) {
                reconnecting = true;

                // 重新协商
                new ClientHello();

                reconnecting = false;

            }
            // Paired with putGroup in the finally block, so putGroup runs even when renegotiation
            // or the request throws.
            TLSUtils.getGroup();

            // 发送真正的请求
            response = super.doRequest(method, requestData, multipartBoundary,
                    unbindData, contentType, headers, task);
            // Only versions up to TLS_VERSION_1_3 are decrypted here; a byte[] response is read as
            // UTF-8 Base64 text and decoded before AES decryption with the server key and IV.
            if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
                if (response instanceof byte[]) {
                    if (mIsEncrypted && response != null) {
                        byte[] input = Base64.decodeToBytes(new String(
                                (byte[]) response, "UTF-8"));
                        response = AESAdapter.decrypt(input,
                                AESCipher.serverKey_, AESCipher.serverIv_);
                    }
                } else {
                    if (mIsEncrypted && response != null) {
                        response = AESAdapter.decrypt((String) response,
                                AESCipher.serverKey_, AESCipher.serverIv_);
                    }
                }
            }
        } finally {
            TLSUtils.putGroup();
        }
        return response;
    }

    @Override
    protected String transformBody(String method, String bodyText)
            throws Exception {
        // Handshake-related endpoints, requests with no ClientHello text, and null bodies pass
        // through unchanged.
        if (method != null && (!method.contains("/user/exchange?"))
                && (!method.contains("/user/handshake?"))
                && (!method.contains("/user/hello?"))
                && ClientHello.getText() != null
                && !ClientHello.getText().equals("") && bodyText != null) {
            if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
                if (mIsEncrypted) {
                    bodyText = AESAdapter.encrypt(bodyText,
                            AESCipher.clientKey_, AESCipher.clientIv_);
                }
                // 加序号
                if (ClientHello.mTlsVersion >= ClientHello.TLS_VERSION_1_1) {
                    // The serial number goes in front of the already encrypted text, and only from
                    // TLS_VERSION_1_1 on.
                    bodyText = new String(TLSUtils.getSerialNumber())
                            + bodyText;
                }
            } else {
                // Builds Base64(signature + serial + data), where data is the 32-byte client
                // random (or mOnceRNC) followed by the body bytes, AES-encrypted when encrypting
                // is set, and the signature covers serial + data.
                byte[] serialNumberBytes = TLSUtils.getSerialNumber();
                byte[] bodyTextBytes = bodyText.getBytes();
                byte[] rand = mOnceRNC == null ? ClientHello.getClientRandom(32)
                        : mOnceRNC;
                // 32bytes clientRandom+bodytext
                byte[] newdata = Utils.joinBytes(rand, bodyTextBytes);

                if (encrypting) {
                    newdata = AESAdapter.encrypt(newdata, AESCipher.clientKey_,
                            AESCipher.clientIv_);

                }

                // 签名+序号+数据
                byte[] sign = TLSUtils.sign(Utils.joinBytes(
                        serialNumberBytes, newdata));
                bodyText = Base64.encode(Utils.joinBytes(sign, serialNumberBytes, newdata));

            }

        }
        return bodyText;
    }

    @Override
    protected void prepareRequest(String method, Object requestData,
                                  String multipartBoundary, String unbindData,
                                  String contentType, boolean gzipResponse) throws Exception {
        super.prepareRequest(method, requestData, multipartBoundary,
                unbindData, contentType, gzipResponse);
        // requestData must be a String whenever a client HMAC key exists, since it is cast before
        // being signed with HMAC-SHA1 into X-Emp-Signature.
        if (requestData != null && ClientHello.clientHmacKey != null) {
            String stringData = (String) requestData;
            String originData = HMacAdapter.encryptHMAC(stringData,
                    ClientHello.clientHmacKey, "HmacSHA1");
            request.addHeader("X-Emp-Signature", originData);
        }

        if (reconnecting) {
            request.addHeader("X-Emp-Rehandshake", "1");
        }
    }

    @Override
    protected boolean isResponseValid() throws Exception {
        boolean success = super.isResponseValid();
        String expiry = null;

        // 检测加密过期
        if (response.getFirstHeader("X-Emp-CipherExpiry") != null) {
            expiry = response.getFirstHeader("X-Emp-CipherExpiry").getValue();
        }

        // The header value is in seconds: "300" received at time T sets the expiry to T + 300000
        // ms, and a non-numeric value makes parseLong throw.
        if (expiry != null) {
            cipherExpireTime = System.currentTimeMillis() + Long.parseLong(expiry) * 1000;
        }

        return success;
    }

    @Override
    protected byte[] decompressBody(byte[] result)
            throws EMPExceptionUtils.HttpVerifyException, Exception {
        byte[] body = super.decompressBody(result);

        // Verification runs only once a server HMAC key exists; without it the decompressed body
        // is returned as is.
        if (body != null && ClientHello.serverHmacKey != null) {
            if (ClientHello.mTlsVersion <= ClientHello.TLS_VERSION_1_3) {
                String clientSignature = Base64.encode(HMacAdapter.encryptHMAC(
                        body, ClientHello.serverHmacKey, "HmacSHA1"));
                String serverSignature = null;

                if (response.getFirstHeader("X-Emp-Signature") != null) {
                    serverSignature = response.getFirstHeader(
                            "X-Emp-Signature").getValue();
                }

                // A "timeout" signature, in any letter case, marks the response as timed out with
                // code 1599 instead of failing verification; a missing or different signature
                // throws HttpVerifyException.
                if (serverSignature != null
                        && serverSignature.equalsIgnoreCase("timeout")) {
                    this.mIsTimeout = true;
                    this.mResponseCode = 1599;
                } else {
                    if (serverSignature == null
                            || (!serverSignature.equals(clientSignature))) {
                        throw new EMPExceptionUtils.HttpVerifyException();
                    }
                }

            } else {
                // 使用原始响应数据
                byte[] result_base64 = Base64.decodeToBytes(new String(result,
                        "UTF-8"));

                // If the first 20 decoded bytes are all zero, the response counts as a timeout
                // with code 1599, and the decompressed body from super is returned unverified.
                this.mIsTimeout = true;
                int checklen = 20;

                for (int i = 0; i < checklen; i++) {
                    if (result_base64[i] != 0) {
                        this.mIsTimeout = false;
                    }
                }

                if (this.mIsTimeout) {
                    this.mResponseCode = 1599;
                } else {

                    // The signature is the first 20 bytes, or 32 when SM is configured, and the
                    // rest is payload; for example, 100 decoded bytes with a 20-byte signature
                    // leave an 80-byte payload.
                    if (EMPConfig.newInstance().isUseSM()) {
                        checklen = 32;
                    }

                    byte[] clientSigBytes = new byte[checklen];
                    for (int i = 0; i < checklen; i++) {
                        clientSigBytes[i] = result_base64[i];

                        if (clientSigBytes[i] != 0) {
                            this.mIsTimeout = false;
                        }
                    }

                    byte[] serverKeyBytes = new byte[result_base64.length
                            - checklen];
                    for (int i = 0; i < serverKeyBytes.length; i++) {
                        serverKeyBytes[i] = result_base64[i + checklen];
                    }

                    // 用HMac加密
                    String sigGet = new String(clientSigBytes, "ISO-8859-1");
                    byte[] sigBytes = HMacAdapter.encryptHMAC(serverKeyBytes,
                            ClientHello.serverHmacKey, "HmacSHA1");
                    String clientSignature = new String(sigBytes, "ISO-8859-1");

                    if (sigGet == null || !sigGet.equals(clientSignature)) {
                        throw new EMPExceptionUtils.HttpVerifyException();
                    }

                    if (encrypting) {
                        serverKeyBytes = AESAdapter.decrypt(serverKeyBytes,
                                AESCipher.serverKey_, AESCipher.serverIv_);
                    }
                    // The verified, and possibly decrypted, payload replaces the decompressed
                    // body.
                    body = serverKeyBytes;
                }
            }
        }
        return body;
    }

}
