/*
 * Thread-pool task that proxies a JavaScript HTTP request. doRun POSTs the escaped target url,
 * plus params when given, to the configured server's /ebank_s/get_html5 path through NetRequest,
 * with itself as handler. onSuccess and onFailure turn the result into a script that sets the page
 * variable state to '0' or '1'. That script calls the JavaScript callback with the state and the
 * escaped response or error text. The handlers post the script to the WebView and then drop the
 * request.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsHttp;
import com.zalnolia.emp.net.NetRequest;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

public class HttpRequestTask extends EMPThreadPool.Task {

	final JsHttp http;
	final String url;
	final String params;
	final String callbackName;
	NetRequest request = null;

	public HttpRequestTask(JsHttp http, int type, String url,
			String params, String callbackName) {
		super(type);
		this.http = http;
		this.url = url;
		this.params = params;
		this.callbackName = callbackName;
	}

	@Override
	public void doRun() throws Exception {
		if (url == null) {
			throw new Exception("网络请求输入的url地址为空");
		}

		request = new NetRequest();
		String serverUrl = EMPConfig.newInstance().getServerUri() + "/ebank_s/get_html5";
		// Body is url=<escaped url>, plus &params=<escaped params> only when params is not empty.
		String postUrl = "url=" + Utils.escapeURIComponent(url);
		if (!Utils.isEmpty(params)){
			postUrl += "&params=" + Utils.escapeURIComponent(params);
		}
		NetRequest.post(request, serverUrl, postUrl, null, this);
	}

	@Override
	public void onFailure() {
		if (!Utils.isEmpty(callbackName)) {
			String msg = Utils.escapeJSComponent(getErrorMessage());
			String jsCode;
			// A callbackName containing "function" is wrapped in parentheses and invoked, e.g.
			// (function(s,m){...})('1', 'msg'); a plain name onErr gives onErr('1', 'msg').
			if (callbackName.contains("function")) {
				// 优化支持直接调用 callbackName为function(msg){}的情况
				jsCode = "javascript: state='1'; " + "(" + callbackName
						+ ")('1', '" + msg + "');";
			} else {
				jsCode = "javascript: state='1'; " + callbackName + "('1', '"
						+ msg + "');";
			}
			JsHttp.getWebView(http)
					.post(new HttpFailureCallback(this, jsCode));
		}
		request = null;
	}

	@Override
	public void onSuccess() {
		if (!Utils.isEmpty(callbackName)) {
			String content = Utils.escapeJSComponent(request.mContent);
			String jsCode;
			if (callbackName.contains("function")) {
				// 优化支持直接调用 callbackName为function(state,message){}的情况
				jsCode = "javascript: state='0'; " + "(" + callbackName
						+ ")('0', '" + content + "');";
			} else {
				jsCode = "javascript: state='0'; " + callbackName + "('0', '"
						+ content + "');";
			}
			JsHttp.getWebView(http)
					.post(new HttpSuccessCallback(this, jsCode));
		}
		// Cleared only after request.mContent has been read above, and cleared even when no
		// callback name is set.
		request = null;
	}

}
