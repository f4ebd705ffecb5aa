/*
 * Runs a javascript: URL built by a JsRequestTask in the WebView of that task's JsLocation.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsLocation;

// 回调JavaScript接口的任务
class JsLoadUrlRunnable implements Runnable {

	final JsRequestTask owner;
	final String script;

	JsLoadUrlRunnable(JsRequestTask owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public void run() {
		JsLocation.getWebView(owner.location).loadUrl(script);
	}
}
