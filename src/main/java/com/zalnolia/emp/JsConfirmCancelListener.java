/*
 * Dialog button handler that cancels the pending JavaScript confirm result, so the script's
 * confirm() call receives false.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {

	final JsDialogChromeClient chromeClient;
	final JsResult result;
	
	JsConfirmCancelListener(JsDialogChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
	
}
