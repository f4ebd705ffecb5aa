/*
 * Relays EMPContact calls from the page to EMPJs's contact helper. The outcome goes back by
 * posting a script that calls the named JavaScript function.
 */
package com.zalnolia.emp;

import android.webkit.JavascriptInterface;

import com.zalnolia.emp.js.EMPJs;

/**
 * JS object EMPContact. add calls callback(0, id) or callback(1, -1); del calls callback(0) or
 * callback(1).
 */
public class ContactJsBridge {
	final EMPJs js;

	public ContactJsBridge(EMPJs js) {

		this.js = js;
	}

	@JavascriptInterface
	public void open(String callback) {
		// Nothing is reported here; the helper receives the callback name itself.
		js.getContact().open(callback);
	}

	@JavascriptInterface
	public void add(String firstName, String middleName, String lastName, String phone,
			String email, String address, String callback) {
		long id = js.getContact().add(firstName, middleName, lastName, phone, email, address);
		// An id of -1 from add marks failure and gives callback(1, -1); id 42 gives callback(0,
		// 42).
		String script = callback + "(" + (id == -1 ? 1 : 0) + ", " + id + ");";
		// Posted rather than run directly, so the script loads on the WebView's own thread.
		js.getWebView().post(new JsCallbackTask(js.getWebView(), script));
	}

	@JavascriptInterface
	public void del(String firstName, String middleName, String lastName, String phone,
			String email, String address, String callback) {
		boolean deleted = js.getContact().delete(firstName, middleName, lastName, phone, email,
				address);
		String script = callback + "(" + (deleted ? 0 : 1) + ");";
		js.getWebView().post(new JsCallbackTask(js.getWebView(), script));
	}
}
