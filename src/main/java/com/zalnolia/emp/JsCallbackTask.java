/*
 * Runs a script in the WebView by loading it as a javascript: URL when the posted task executes.
 */
package com.zalnolia.emp;

import android.webkit.WebView;

// 在UI线程中执行JS回调的任务
public class JsCallbackTask implements Runnable {

	final WebView webView;
	final String script;

	public JsCallbackTask(WebView webView, String script) {
		this.webView = webView;
		this.script = script;
	}

	@Override
	public void run() {
		webView.loadUrl("javascript:" + script);
	}
}
