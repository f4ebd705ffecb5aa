/*
 * Reports page load errors to a named JavaScript function in the same WebView.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsLocation;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.Utils;

// 监听JSPage的加载过程
public class JsPageListener implements Compose.OnPageListener {

	final JsLocation location;
	final String callbackName;

	public JsPageListener(JsLocation location, String callbackName) {
		this.location = location;
		this.callbackName = callbackName;
	}

	@Override
	public void onError(int errorCode, String description) {
		// Only negative error codes are reported. For callback "onErr" the script is "javascript:
		// onErr('<escaped description>');", and it is posted to the WebView's queue.
		if (errorCode < 0) {
			String functionString = "javascript: ".concat(callbackName).concat("('")
					.concat(Utils.escapeJSComponent(description)).concat("');");
			JsLocation.getWebView(location).post(
					new JsPageLoadRunnable(this, functionString));
		}
	}
}
