/*
 * Loads an HTML string into the DivWebView's WebView as UTF-8 text/html with no base URL.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivWebView;

public class LoadHtmlTask implements Runnable {
	
	final DivWebView view;
	final String html;
	
	public LoadHtmlTask(DivWebView self, String content) {
		this.view = self;
		this.html = content;
	}

	@Override
	public void run() {
		view.mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");	
	}

}
