/*
 * Holds the result of one HTTP POST, filled by the static post methods: the body text, the status
 * code and the reply headers. post resolves the URL with getUrl, sends through a CryptoHttpManager
 * and copies the code and headers in a finally block, so they are set even when the request
 * throws.
 */
package com.zalnolia.emp.net;

import android.content.Context;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import org.apache.http.Header;

public class NetRequest {
    public CLEntity mResponseHeader = null;// 返回头
    public String mContent = null;// 返回内容
    public int mResponseCode = 0;// 返回码

    public static String getUrl(String url) {
        String reqUrl = null;
        if (!Utils.isEmpty(url)) {
            reqUrl = url.trim();
            if (!reqUrl.startsWith("http://")&&!reqUrl.startsWith("https://")) {
                if (!reqUrl.startsWith("/")) {
                    reqUrl = "/" + reqUrl;
                }
                reqUrl = EMPConfig.newInstance().getServerUri() + reqUrl;
            }
        }
        return reqUrl;
    }

    public static void post(NetRequest reqest, String url) throws Exception {
        post(reqest, url, null);
    }

    public static void post(NetRequest reqest, String url, String data)
            throws Exception {
        post(reqest, url, data, null, null);
    }

    public static void post(NetRequest reqest, String url, String data,
            CLEntity headerMap, EMPThreadPool.Task task) throws Exception {
        url = getUrl(url);
        Context mContext = AndroidEMPBuilder.mContext;
        CryptoHttpManager httpManager = new CryptoHttpManager(mContext);
        Object result = null;
        float version = ClientHello.mTlsVersion;
        float maxVersion = ClientHello.TLS_VERSION_1_3;
        try { // post字符串
            // Encryption is requested when the stored TLS version is no higher than the 1.3
            // constant.
            boolean isEncrypted = version <= maxVersion ? true : false;
            try {
                result = httpManager.sendPostRequest(url, data, isEncrypted, HttpManager.POST, null, null, (null != headerMap ? headerMap.toHashMap() : null), task);
                if (result != null) {
                    if (result instanceof String) {
                        reqest.mContent = (String) result;
                    } else if (result instanceof byte[]) {
                        // A byte reply is decoded as UTF-8 text.
                        reqest.mContent = new String((byte[]) result, "UTF-8");
                    }
                }
            } catch (Exception e) {
                Utils.printException(e);
                throw e;
            }
        } finally {
            // The code and headers come from the manager's last reply; a new header entity
            // replaces any earlier one and stays empty when no reply arrived.
            reqest.mResponseCode = httpManager.mResponseCode;
            reqest.mResponseHeader = new CLEntity();
            if (httpManager.getHttpResponse() != null) {
                Header[] headers = httpManager.getHttpResponse().getAllHeaders();
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        reqest.mResponseHeader.put(headers[i].getName(),
                                headers[i].getValue());
                    }}
            }
        }

    }
}
