/*
 * Runnable that evaluates a script in the JsFile's WebView by loading it as a javascript: URL;
 * callers pass the script without that prefix.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsFile;

public class JsFileEvalTask implements Runnable {

	final JsFile file;
	final String script;

	public JsFileEvalTask(JsFile file, String script) {
		super();
		this.file = file;
		this.script = script;
	}

	@Override
	public void run() {
		JsFile.getWebView(file).loadUrl("javascript:" + script);
	}

}
