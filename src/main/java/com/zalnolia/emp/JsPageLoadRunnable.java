/*
 * Runnable that runs a script built by a JsPageListener by loading it as a URL in that listener's
 * WebView.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsLocation;

// 回调接口的任务
class JsPageLoadRunnable implements Runnable {

	final JsPageListener owner;
	final String script;

	JsPageLoadRunnable(JsPageListener owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public void run() {
		JsLocation.getWebView(owner.location).loadUrl(script);
	}
}
