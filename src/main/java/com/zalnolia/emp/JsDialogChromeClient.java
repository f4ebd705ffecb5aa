/*
 * Replaces the WebView's JavaScript alert and confirm boxes with native AlertDialogs built on the
 * owning GUIWebView's context. Each dialog is non-cancelable, so its JsResult is settled only
 * through a dialog button, whose listener calls confirm or cancel.
 */
package com.zalnolia.emp;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalnolia.emp.gui.atom.atomrela.GUIWebView;

public class JsDialogChromeClient extends WebChromeClient {
	
	final GUIWebView webView;
	
	public JsDialogChromeClient(GUIWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		AlertDialog dialog  = new AlertDialog.Builder(GUIWebView.getContext(this.webView))
		.setTitle("提示").setMessage(message).setCancelable(false)
		.setPositiveButton(android.R.string.ok,new JsAlertOkListener(this,result)).create();
		dialog.show();
		// Returning true tells WebView the dialog is handled here, so it does not show its own.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		AlertDialog dialog  = new AlertDialog.Builder(GUIWebView.getContext(this.webView))
				.setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok,new JsConfirmOkListener(this,result))
				.setNegativeButton(android.R.string.cancel,new JsConfirmCancelListener(this,result)).create();
				dialog.show();
				return true;
	}
	
}
