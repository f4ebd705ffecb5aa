/*
 * Runnable that loads a given URL into the WebView that belongs to a JsHttp object.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsHttp;

// 开始webView加载url的任务
public class JsHttpLoadTask implements Runnable {

	final JsHttp http;
	final String url;

	public JsHttpLoadTask(JsHttp http, String url) {
		this.http = http;
		this.url = url;
	}

	@Override
	public void run() {
		JsHttp.getWebView(http).loadUrl(url);
	}
}
