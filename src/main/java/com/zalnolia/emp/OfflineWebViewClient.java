/*
 * Connects a WebView's page lifecycle to a GUIWebView: page start and finish switch its spinner on
 * and off and request a redraw. While the GUIWebView reports touch interception, every resource
 * request is served from locally packaged H5 files instead of the network.
 */
package com.zalnolia.emp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.gui.atom.atomrela.GUIWebView;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayInputStream;
import java.net.URL;

public class OfflineWebViewClient extends WebViewClient {
	final GUIWebView webView;

	public OfflineWebViewClient(GUIWebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		GUIWebView.setSpinnerVisible(webView, false);
		webView.postInvalidate();
		Utils.printLog("DivWebView", "OnPageFinished");
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		GUIWebView.setSpinnerVisible(webView, true);
		webView.postInvalidate();
		Utils.printLog("DivWebView", "onPageStarted");
		super.onPageStarted(view, url, favicon);
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		Utils.printLog("DivWebView", "shouldInterceptRequest request:" + url);
		WebResourceResponse response;
		if (GUIWebView.isTouchIntercept(webView)) {
			try {
				URL urlObj = new URL(url);
				String path = urlObj.getPath();
				if (path.startsWith("/")) {
					path = path.substring(1);
				}
				byte[] bytes = AndroidResources.getInstance().readResFileH5(path);
				if (bytes != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
					String mimeType = AndroidResources.Offline.readStringResource(path);
					response = new WebResourceResponse(mimeType, "UTF-8", bis);
				} else {
					response = new WebResourceResponse(null, "UTF-8", null);
				}
			} catch (Exception e) {
				Utils.printException(e);
				response = null;
			}
		} else {
			response = super.shouldInterceptRequest(view, url);
		}
		return response;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Utils.printLog("DivWebView", "shouldOverrideUrlLoading");
		return super.shouldOverrideUrlLoading(view, url);
	}
}
