/*
 * Dialog button handler that confirms the pending JavaScript alert result, letting the page's
 * script continue after the user taps OK.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {

	final JsDialogChromeClient chromeClient;
	final JsResult result;
	
	JsAlertOkListener(JsDialogChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
	
}
