/*
 * Runnable that HttpRequestTask posts to the WebView so the prepared success script is loaded on
 * the view's thread.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsHttp;

class HttpSuccessCallback implements Runnable {

	final HttpRequestTask task;
	final String script;

	HttpSuccessCallback(HttpRequestTask task, String script) {
		this.task = task;
		this.script = script;
	}

	@Override
	public void run() {
		JsHttp.getWebView(task.http).loadUrl(script);
	}

}
