/*
 * Sends one HTTP GET or POST at a time through Apache HttpClient and turns the reply into bytes or
 * text. doRequest resolves the URL and adds app parameters. executeWithRetry builds a fresh
 * client, calls prepareRequest for headers, cookies, proxy and timeouts, and repeats the exchange
 * once on a WAP markup reply. The body is then read with copyStream, inflated by decompressBody
 * and returned as a byte array or a UTF-8 String. The request, response and client fields are
 * overwritten on each call, so an instance serves one request at a time, while the static cookie,
 * proxy-mode and upgrade flags are shared by all instances.
 */
package com.zalnolia.emp.net;

import android.content.Context;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPExceptionUtils;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * <p>
 * 网络请求功能
 * </p>
 */
public class HttpManager {
    /**
     * Copied from the isEncrypted argument by each sendPostRequest overload.
     */
    protected boolean mIsEncrypted = false; // Whether the HTTP request needs
                                            // encryption.
    public final static String POST = "POST";
    public final static String GET = "GET";
    public final static String MIME_ARC = "application/octet-stream";
    public final static String MIME_PNG = "image/png";
    public final static String MIME_JSON = "application/json";

    /**
     * Reply and request of the latest attempt; each attempt replaces them, and getHttpResponse
     * lets callers read the reply headers after a call, even one that threw.
     */
    protected HttpResponse response;
    protected HttpUriRequest request;

    /**
     * Status code of the latest doRequest exchange, stored before the 200 check so it is set even
     * when that check throws; read leaves it untouched.
     */
    public int mResponseCode;
    /**
     * Set to true once prepareRequest has built a request object; nothing in this class resets it.
     */
    public boolean mIsReachable;
    public static boolean mIsTimeout;
    /**
     * Shared by all instances; isResponseValid sets it when the reply carries the upgrade
     * signature and clears it otherwise.
     */
    public static boolean mIsAppUpgrading;

    /**
     * When true, executeWithRetry stops after the first exchange even if the reply is WAP markup;
     * sendPostRequestWML sets it and the other sendPostRequest overloads clear it.
     */
    private boolean mIsWml = false;
    /**
     * When not null, prepareRequest sends it both as X-Emp-Cookie and as a Cookie header.
     */
    public static String EMP_COOKIE;
    // 当前请求string需要在url后面加上的数据
    @Deprecated
    public static String APPNAME = null;
    @Deprecated
    public static String OPLATFORM = null;
    /**
     * Proxy mode for every instance: 1 makes prepareRequest route through a fixed proxy on port
     * 80, any other value connects directly.
     */
    private static int sConnectType = 0;
    public final static char MATCH = '"'; // 引号
    /**
     * First set-cookie value of the last accepted reply, resent as a Cookie header by later
     * requests of any instance.
     */
    public static String COOKIE = null;
    private Context mContext;
    /**
     * Created anew by executeWithRetry and read, with its connection manager shut down at the end
     * of that call; prepareRequest expects it to be set already.
     */
    private HttpClient httpClient;

    private String appendAppParams(String uri) {
        if (uri.indexOf("?") == -1) {
            uri = uri.concat("?");
        }
        EMPConfig config = EMPConfig.newInstance();
        // 插入app
        if (uri.endsWith("?")) {
            // A URL ending in '?' gets app without a leading '&'.
            uri = uri.concat("app=").concat(config.getAppName());
        } else {
            uri = uri.concat("&app=").concat(config.getAppName());
        }
        // 插入o
        uri = uri.concat("&o=".concat(config.getOPlatform()));
        return uri;
    }

    // 循环读数据流
    private void copyStream(InputStream input, long total, ByteArrayOutputStream output,
            EMPThreadPool.Task task) throws EMPExceptionUtils.EMPException, Exception, Error {
        // Copies into output in chunks of up to 512 bytes. With total -1 it reads to end of
        // stream; otherwise it stops after total bytes or at an earlier end, so total 1300 reads
        // 512, 512 and 276 when each read fills. A stopped task is checked after each chunk and
        // throws HttpCancelException, leaving the bytes already copied in output.
        byte[] b = new byte[512];
        int read = 0;
        if (total == -1) {
            while ((read = input.read(b, 0, 512)) != -1) {
                output.write(b, 0, read);
                if (null != task && task.isStop()) {
                    throw new EMPExceptionUtils.HttpCancelException();
                }
            }
        } else {
            while (total > 0) {
                // Never asks for more than the bytes still expected, so the copy cannot go past
                // the declared length.
                int len = total < 512 ? (int) total : 512;
                if ((read = input.read(b, 0, len)) == -1) {
                    break;
                }
                total -= read;
                output.write(b, 0, read);
                if (null != task && task.isStop()) {
                    throw new EMPExceptionUtils.HttpCancelException();
                }
            }
        }
    }

    /**
     * Makes at most two exchanges: the loop breaks after the first unless the reply is WAP markup
     * (text/vnd.wap.wml or application/vnd.wap.wmlc) and mIsWml is false. The client is created
     * first because prepareRequest sets the proxy on it.
     */
    private void executeWithRetry(String url, Object content, String method,
            String mimeType, String accept, Map headerMap, EMPThreadPool.Task task)
            throws EMPExceptionUtils.EMPException, Exception {
        httpClient = NetUtils.getNewHttpClient();
        if (null != task && task.isStop()) {
            throw new EMPExceptionUtils.HttpCancelException();
        }
        int retries = 2;
        // Retry once when the response is Content-type: text/vnd.wap.wml
        while (retries-- > 0) {
            // The request is rebuilt on each attempt without the gzip headers, so it carries
            // Accept and User-Agent instead.
            prepareRequest(url, content, method, mimeType, accept, false);
            if (null != task && task.isStop()) {
                throw new EMPExceptionUtils.HttpCancelException();
            }
            // Caller headers are added after the defaults; addHeader appends, so a key such as
            // Cookie can be sent twice rather than replaced. Entries with a null key are skipped.
            if (null != headerMap && headerMap.size() > 0) {
                Iterator iter = headerMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (null != key) {
                        String val = (String) entry.getValue();
                        request.addHeader(key, val);
                    }
                }
            }
            // A body requires a POST request, since the request is cast to HttpPost; the
            // sendPostRequest overloads switch to POST whenever content is given. A String is
            // encoded as UTF-8, any other content must be a byte array.
            if (content != null) { // 提供body
                byte[] stm = null;
                if (content instanceof String) {
                    stm = ((String) content).getBytes("UTF-8");
                } else {
                    stm = (byte[]) content;
                }
                ByteArrayEntity buff = new ByteArrayEntity(stm);
                ((HttpPost) request).setEntity(buff);
            }
            if (null != task && task.isStop()) {
                throw new EMPExceptionUtils.HttpCancelException();
            }

            response = httpClient.execute(request);

            // Recorded before the status check so callers can read it after a failure.
            mResponseCode = response.getStatusLine().getStatusCode();// http状态码

            Utils.printLog("ResponseCode--->", mResponseCode);

            // Any status other than 200, including other 2xx codes, throws without a retry; with a
            // non-empty error code the message ends in, for example, code:404.
            if (mResponseCode != HttpStatus.SC_OK) {
                String msg = EMPTips.getHttpException(); // http通讯异常
                String errorCode = EMPTips.getErrorCode();
                if (!Utils.isEmpty(errorCode)) {
                    msg = msg + errorCode + ":" + String.valueOf(mResponseCode);
                }
                throw new EMPExceptionUtils.HttpResponseException(msg);
            }

            String contentType = response.getFirstHeader("Content-Type") == null ? null
                    : response.getFirstHeader("Content-Type").getValue();
            // && binds tighter than ||, so the last two tests form one clause: the loop ends when
            // no retry remains, WML mode is on, there is no Content-Type, or the type names
            // neither WAP markup form.
            if (retries <= 0 || mIsWml || contentType == null
                    || (contentType.indexOf("text/vnd.wap.wml") == -1)
                    && (contentType.indexOf("application/vnd.wap.wmlc") == -1)
            ) {
                break;
            }
        }
    }

    /**
     * Fills the deprecated static app name and platform from the configuration only while they are
     * null.
     */
    public HttpManager(Context context) {
        mContext = context;
        EMPConfig config = EMPConfig.newInstance();
        if (APPNAME == null) {
            APPNAME = config.getAppName();
        }
        if (OPLATFORM == null) {
            OPLATFORM = config.getOPlatform();
        }
    }

    public static final String connectType(Context ctx) {
        return NetUtils.connectType(ctx);
    }

    /**
     * Called with 1 by NetUtils.openNetworkByModel on a WAP connection.
     */
    public static void setConnectType(int type) {
        sConnectType = type;
    }

    /**
     * Shortcut to doRequest without extra headers and without a task, so it cannot be cancelled.
     */
    protected Object sendRequest(String path, Object content, String method,
            String mimeType, String accept) throws Exception {
        return doRequest(path, content, method, mimeType, accept, null, null);
    }

    /**
     * A path not starting with http gets the server URI prefixed with no separator added, so /a
     * becomes the server URI plus /a; app parameters are added unless in unit-test mode. Returns
     * null when isResponseValid rejects the reply. Cancellations and other EMPExceptions are
     * rethrown as they are, while other exceptions and Errors become EMPExceptions with a generic
     * message.
     */
    protected Object doRequest(String path, Object content, String method,
            String mimeType, String accept, Map headerMap, EMPThreadPool.Task task)
            throws Exception {
        Object result = null;
        try {
            if (null == task || !task.isStop()) {

                String url = null;

                if (!path.startsWith("http")) {
                    url = EMPConfig.newInstance().getServerUri().concat(path);
                } else {
                    url = path;
                }
                if (!EMPConfig.newInstance().isUnitTest()) {
                    url = appendAppParams(url);
                }
                Utils.printLog("url-->", url);
                // Only String bodies pass through transformBody; byte arrays are sent unchanged.
                if (content != null && content instanceof String) {
                    content = transformBody(url, (String) content);
                }
                executeWithRetry(url, content, method, mimeType, accept,
                        headerMap, task);

                if (null != response && isResponseValid()) {
                    InputStream is = response.getEntity().getContent();
                    ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
                    // Passing -1 reads the entity to end of stream regardless of its declared
                    // length.
                    copyStream(is, -1, os, task);
                    byte[] data = os.toByteArray();
                    is.close();
                    os.close();
                    data = decompressBody(data);
                    String responseType = response.getFirstHeader(
                            "Content-Type") == null ? null : response.getFirstHeader(
                            "Content-Type").getValue();
                    Utils.printLog("response Content-Type ---> ", responseType);

                    // Only an exact match with these two types yields bytes, so image/png is
                    // returned as a byte array while a type with parameters, such as image/png;
                    // charset=x, is decoded as a UTF-8 String.
                    boolean isByte = HttpManager.MIME_ARC
                            .equals(responseType)
                            || HttpManager.MIME_PNG.equals(responseType);
                    if (isByte) {
                        result = data; // byte
                    } else {
                        result = new String(data, "UTF-8"); // string
                    }
                    // A task stopped during the read discards the finished result.
                    if (null != task && task.isStop()) {
                        throw new EMPExceptionUtils.HttpCancelException();
                    }
                }
            } else {
                // A task already stopped before the start throws without any network access.
                throw new EMPExceptionUtils.HttpCancelException();
            }

        } catch (EMPExceptionUtils.EMPException e) {
            Utils.printException(e);
            throw e;
        } catch (Exception e) {
            Utils.printException(e);
            throw new EMPExceptionUtils.EMPException(EMPTips.getHttpException());
        } catch (Error e) {
            Utils.printLog(null, e.toString());
            throw new EMPExceptionUtils.EMPException(EMPTips.getErrSystemRes());
        } finally {
            if (httpClient != null) {
                // Runs on success and failure alike, closing the connections of the client made
                // for this call.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    // 验证request的合法性
    protected boolean isResponseValid() throws Exception {
        // Rejects the reply when its X-Emp-Signature header equals APP-Upgrading, ignoring case:
        // the shared upgrade flag is set and no cookie is stored. Otherwise the flag is cleared,
        // the first set-cookie value replaces COOKIE, and the reply is accepted.
        boolean val = false;
        String sign = null;
        if (response.getFirstHeader("X-Emp-Signature") != null) {
            sign = response.getFirstHeader("X-Emp-Signature").getValue();
        }
        if (null != sign && sign.equalsIgnoreCase("APP-Upgrading")) { // app升级统一提示信息
            mIsAppUpgrading = true;
        } else {
            mIsAppUpgrading = false;
            if (response.getFirstHeader("set-cookie") != null) {
                COOKIE = response.getFirstHeader("set-cookie").getValue();
            }
            val = true;
        }
        return val;
    }

    /**
     * Returns the content unchanged; an overriding class can rewrite String bodies before
     * doRequest sends them.
     */
    protected String transformBody(String uri, String content) throws Exception {
        return content;
    }

    /**
     * Builds the request for the given method and adds headers, cookies, proxy and timeouts; it
     * uses httpClient, so the caller must create the client first. gzip true is the read path,
     * gzip false the doRequest path.
     */
    protected void prepareRequest(String uri, Object content, String method,
            String mimeType, String accept, boolean gzip) throws Exception {
        // Extract auth data from URI.
        String auth = null;
        int index0 = uri.indexOf("://");
        if (index0 == -1) {
            index0 = 0;
        } else {
            index0 += 3;
        }
        int end = index0;
        while (end < uri.length() && "/?#".indexOf(uri.charAt(end)) == -1) {
            end++;
        }
        int index = uri.indexOf('@', index0);
        if (index != -1 && index < end) {
            // getBytes uses the platform default charset.
            auth = "Basic " + Base64.encode(uri.substring(index0, index)
                    .getBytes());
            uri = (index0 == 0 ? "http://" : uri.substring(0, index0))
                    + uri.substring(index + 1);
        }

        // Prepare request
        if (sConnectType == 1) {
            // The proxy parameter is set on this call's client and stays for its later attempts.
            HttpHost proxy;
            proxy = new HttpHost("10.0.0.172", 80);
            httpClient.getParams().setParameter("http.route.default-proxy",
                    proxy);
            Utils.printLog(null, "~~~~~~~~~~~~~~~~~~CMWAP~~~~~~~~~~~~~~~~~~~~~");
        } else {
            Utils.printLog(null, "----------------------CMNET----------------------");
        }

        if (method.equals(GET)) {
            request = new HttpGet(uri);
        } else {
            request = new HttpPost(uri);
        }
        // A newly built request is never null, so the reachable flag is set here.
        if (request != null) {
            mIsReachable = true;
        }

        // Add request headers
        if (auth != null) { // If uri has 'user:pass@', set HTTP Basic
                            // Authorization header
            request.addHeader("Authorization", auth);
        }
        // The read path asks for gzip or deflate and sends the user agent as Android-Version; the
        // other path sends Accept, defaulting to WAP markup, and User-Agent.
        if (gzip) {
            request.addHeader("Accept-Encoding", "gzip,deflate");
            request.addHeader("Android-Version",
                    Utils.makeUserAgent(Utils.getVersionName(mContext)));
        } else {
            if (null == accept) {
                accept = "text/vnd.wap.wml";
            }
            request.addHeader("Accept", accept);
            Utils.printLog("request Accept ---> ", accept);

            request.addHeader("User-Agent",
                    Utils.makeUserAgent(Utils.getVersionName(mContext)));
        }
        request.addHeader("Pragma", "no-cache"); // 设置无缓存
        request.addHeader("Connection", "Keep-Alive");
        request.addHeader("Proxy-Connection", "Keep-Alive");
        // Only POST gets a Content-Type, defaulting to a form-encoded body.
        if (method.equals(POST)) {
            if (null == mimeType) {
                mimeType = "application/x-www-form-urlencoded";
            }
            request.addHeader("Content-Type", mimeType);
            Utils.printLog("request Content-Type ---> ", mimeType);
        }

        // EMP cookie
        if (EMP_COOKIE != null) {
            // With both cookies set, two Cookie headers are sent.
            request.addHeader("X-Emp-Cookie", EMP_COOKIE);
            request.addHeader("Cookie", EMP_COOKIE);
        }
        // 设置cookie
        if (COOKIE != null) {
            request.addHeader("Cookie", COOKIE);
        }
        // 设置超时机制
        HttpConnectionParams.setConnectionTimeout(request.getParams(),
                EMPConfig.newInstance().getHttpConnectionTimeout() * 1000);
        // Both configured timeouts are in seconds and are converted to milliseconds, so 30 becomes
        // 30000.
        HttpConnectionParams.setSoTimeout(request.getParams(), EMPConfig
                .newInstance().getHttpSoTimeout() * 1000);
    }

    // 解压缩的http数据流
    protected byte[] decompressBody(byte[] body) throws Exception {
        // Uses the current reply's Content-Encoding: trimmed gzip goes to Utils.gunzip, trimmed
        // deflate is inflated as a zlib stream, and any other value, including a missing header,
        // returns the body unchanged. The match is case-sensitive, so GZIP is left as it is.
        String value = null;
        if (response.getFirstHeader("Content-Encoding") != null) {
            value = response.getFirstHeader("Content-Encoding")
                    .getValue();
        }
        if (value == null) {
            value = "not gzip";
        }
        Utils.printLog("encodeing gzip---->", value);
        if (value != null) {
            if (value.trim().equals("gzip")) {
                body = Utils.gunzip(body);
            } else if (value.trim().equals("deflate")) {
                InflaterInputStream in = new InflaterInputStream(
                        new ByteArrayInputStream(body));
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                // No task is passed, so inflation cannot be cancelled.
                copyStream(in, -1, out, null);
                in.close();
                body = out.toByteArray();
            }
        }
        return body;
    }

    /**
     * Returns the latest reply, or null before any exchange.
     */
    public HttpResponse getHttpResponse() {
        return response;
    }

    /**
     * Fetches path with GET and the gzip headers, using it as given without server prefix or app
     * parameters. It retries once on WAP markup like executeWithRetry but ignores mIsWml, does not
     * update mResponseCode and does not call isResponseValid, so no cookie is stored. The body
     * goes into the caller's os, which is not closed, and the returned array is all of os's
     * content, then decompressed.
     */
    public byte[] read(String path, ByteArrayOutputStream os, EMPThreadPool.Task task)
            throws Exception {
        byte[] data = null;
        try {
            if (null != task && task.isStop()) {
                throw new EMPExceptionUtils.HttpCancelException();
            }
            httpClient = NetUtils.getNewHttpClient();

            int retries = 2;

            while (retries-- > 0) {
                prepareRequest(path, null, GET, null, null, true);
                if (null != task && task.isStop()) {
                    throw new EMPExceptionUtils.HttpCancelException();
                }
                response = httpClient.execute(request);

                int code = response.getStatusLine().getStatusCode(); // http状态码

                // 打印返回值
                Utils.printLog("ResponseCode--->", code);
                if (code != HttpStatus.SC_OK) {
                    String msg = EMPTips.getHttpException(); // http通讯异常
                    String errorCode = EMPTips.getErrorCode();
                    if (!Utils.isEmpty(errorCode)) {
                        msg += errorCode + ":" + String.valueOf(code);
                    }
                    throw new EMPExceptionUtils.HttpResponseException(msg);
                }
                String contentType = response.getFirstHeader("Content-Type") == null ? null
                        : response.getFirstHeader("Content-Type").getValue();

                if (retries <= 0
                        || contentType == null
                        || (contentType.indexOf("text/vnd.wap.wml") == -1)
                                && (contentType
                                        .indexOf("application/vnd.wap.wmlc") == -1)
                ) {
                    break;
                }
            }

            HttpEntity entity = response.getEntity();
            // getContentLength gives -1 when the length is unknown, which makes copyStream read to
            // the end.
            long total = entity.getContentLength();
            InputStream is = entity.getContent();
            copyStream(is, total, os, task);
            data = os.toByteArray();
            is.close();
            // 解压缩的http数据流

            data = decompressBody(data);
        } catch (EMPExceptionUtils.EMPException e) {
            Utils.printException(e);
            throw e;
        } catch (Exception e) {
            Utils.printException(e);
            throw new EMPExceptionUtils.EMPException(EMPTips.getHttpException());
        } catch (Error e) {
            Utils.printLog(null, e.toString());
            throw new EMPExceptionUtils.EMPException(EMPTips.getErrSystemRes());
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return data;
    }

    /**
     * Null content sends a GET with no headers, anything else a POST; the WML flag is reset first.
     */
    public Object sendPostRequest(String path, Object content,
            boolean isEncrypted, String contentType, String accept, EMPThreadPool.Task task)
            throws Exception {
        mIsWml = false;
        mIsEncrypted = isEncrypted;
        if (null == content) {
            return doRequest(path, null, GET, null, null, null, task);
        } else {
            return doRequest(path, content, POST, contentType, accept, null,
                    task);
        }
    }

    /**
     * Only null content with method GET sends a GET; every other case, including GET with a body
     * or any other method name, is sent as POST with the given headers.
     */
    public Object sendPostRequest(String path, Object content,
            boolean isEncrypted, String method, String contentType,
            String accept, Map headerMap, EMPThreadPool.Task task) throws Exception {
        mIsWml = false;
        mIsEncrypted = isEncrypted;
        if (null == content && GET.equals(method)) {
            return doRequest(path, null, GET, null, null, headerMap, task);
        } else {
            return doRequest(path, content, POST, contentType, accept,
                    headerMap, task);
        }
    }

    /**
     * Goes through sendRequest, so there is no task or header map, and returns null instead of
     * throwing on any exception.
     */
    public Object sendPostRequest(String path, String content,
            boolean isEncrypted, String contentType, String accept) {
        mIsWml = false;
        mIsEncrypted = isEncrypted;
        Object result = null;
        try {
            if (null == content) {
                result = sendRequest(path, (String) null, GET, null, null);
            } else {
                result = sendRequest(path, content, POST, contentType, accept);
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * Posts with the WAP markup retry turned off. If the first String reply lacks name="SIGN", the
     * same content is posted once more and a String second reply replaces it. Returns null when
     * the first reply is not a String; the flag is cleared only after a String reply, so after a
     * throw or other reply it stays set until a sendPostRequest overload clears it.
     */
    public String sendPostRequestWML(String path, String content,
            String contentType, EMPThreadPool.Task task) throws Exception {
        mIsWml = true;
        String result = null;
        Object obj = doRequest(path, content, POST, contentType, null, null,
                task);
        if (obj != null && obj instanceof String) {
            result = (String) obj;
            if ((result != null) && (result.indexOf("name=\"SIGN\"") == -1)) {
                obj = doRequest(path, content, POST, contentType, null, null,
                        task);
                if (obj != null && obj instanceof String) {
                    result = (String) obj;
                }
            }
            mIsWml = false;
        }
        return result;
    }
}
