package com.zalnolia.emp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.zalnolia.emp.js.EMPJs;

/**
 * JS object EMPCamera. The photo result comes back through EMPJs.mCameraHandler on the main
 * thread: what 1 calls callback(0, imgPath), what 2 calls callback(1, '').
 */
public class CameraJsBridge implements Handler.Callback {

	final EMPJs js;
	private String callback = null;

	public CameraJsBridge(EMPJs js) {

		this.js = js;
	}

	@JavascriptInterface
	public void open(String callback) {
		this.callback = callback;
		EMPJs.mCameraHandler = new Handler(Looper.getMainLooper(), this);
		js.getCamera().open(callback);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			js.getWebView().loadUrl("javascript:" + callback + "(0, '"
					+ js.getCamera().getImgPath() + "');");
		} else {
			js.getWebView().loadUrl("javascript:" + callback + "(1, '');");
		}
		return true;
	}
}
