/*
 * Network helpers used by HttpManager: naming the active connection, building a fresh HttpClient
 * for each request, and, on mobile networks, asking the system for a network feature.
 * openNetworkByModel can switch HttpManager to proxy mode with setConnectType(1), which then
 * applies to every later request.
 */
package com.zalnolia.emp.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetUtils {
    public static final String GET_HTML_URI = "/ebank_s/get_html5";
    public static final String RES_FILE_URI = "/test_s/get_page";
    public static final String GET_PIC_URI = "/map/get_pic";

    /**
     * Returns the active network's type name, or the HTTP error tip text when there is no
     * available network or the lookup throws.
     */
    public static final String connectType(Context ctx) {
        String type = EMPTips.getHttpException();
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                type = info.getTypeName();
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return type;
    }

    /**
     * Returns a new client on each call. When the configuration sets the no-certificate flag,
     * HTTPS on port 443 uses SSLSocketFactoryEx with the library's allow-all hostname verifier,
     * plain HTTP uses port 80, and a thread-safe connection manager with HTTP/1.1 and UTF-8
     * content is used. If building that throws, or the flag is off, a default client is returned.
     */
    public static HttpClient getNewHttpClient() {
        DefaultHttpClient httpClient = null;
        if (EMPConfig.newInstance().isNoHttpsCertificate()) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                // Loading with null initialises an empty store, which KeyStore requires before
                // use.
                trustStore.load(null, null);

                SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                BasicHttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
                        params, registry);
                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }
        } else {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    /**
     * 按照手机设置中选中的网络模式（EMP，wifi，cmnet或者cmwap）启动
     */
    public static void openNetworkByModel(Activity activity) {
        // Does nothing when there is no available network or it is Wi-Fi. Otherwise it acts on the
        // first entry that matches: extra info containing ctnet or ctwap, or equal to #777:CDMA,
        // starts the * feature whatever its state. Failing that, a connected entry starts wap,
        // switching HttpManager to proxy mode, when its subtype is TD_HSDPA or its extra info
        // contains wap, and cmnet otherwise. Exceptions are logged and swallowed.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (activeNetInfo == null || !activeNetInfo.isAvailable()
                    || activeNetInfo.getTypeName().equalsIgnoreCase("wifi")) {
                return;
            }
            NetworkInfo[] all = connectivityManager.getAllNetworkInfo();
            if (null != all) {
                for (int i = 0; i < all.length; i++) {
                    // Missing extra info is treated as empty so the substring tests do not meet
                    // null.
                    String extraInfo = all[i].getExtraInfo() == null ? ""
                            : all[i].getExtraInfo();
                    // 电信网络无论有无连接都开启
                    if (extraInfo.indexOf("ctnet") != -1
                            || extraInfo.indexOf("ctwap") != -1
                            || extraInfo.equalsIgnoreCase("#777:CDMA")) {
                        connectivityManager.startUsingNetworkFeature(
                                ConnectivityManager.TYPE_MOBILE, "*");
                        return;
                    }
                    if (all[i].getState() == NetworkInfo.State.CONNECTED) {
                        String subtypeName = all[i].getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD_HSDPA")
                                || extraInfo.contains("wap")) {
                            // 开启wap代理
                            // 可简单地理解为cmwap
                            connectivityManager.startUsingNetworkFeature(
                                    ConnectivityManager.TYPE_MOBILE, "wap");
                            // Proxy mode is never switched back in this class.
                            HttpManager.setConnectType(1);
                        } else {
                            connectivityManager.startUsingNetworkFeature(
                                    ConnectivityManager.TYPE_MOBILE, "cmnet");
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Utils.printException(e);
        }

    }
}
