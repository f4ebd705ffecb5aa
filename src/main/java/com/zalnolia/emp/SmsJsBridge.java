package com.zalnolia.emp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.zalnolia.emp.js.EMPJs;

/**
 * JS object EMPSms. Opens the SMS app with the number and text filled in, then calls
 * callback(0), or callback(1) when no app can send.
 */
public class SmsJsBridge {
	final EMPJs js;

	public SmsJsBridge(EMPJs js) {

		this.js = js;
	}

	@JavascriptInterface
	public void send(String phoneNum, String content, String callback) {
		int error = 0;
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
			intent.putExtra("sms_body", content);
			js.getWebView().getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			error = 1;
		}
		js.getWebView().post(new JsCallbackTask(js.getWebView(), callback + "(" + error + ");"));
	}
}
