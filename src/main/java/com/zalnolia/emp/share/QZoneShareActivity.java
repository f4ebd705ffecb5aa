/*
 * Builds a QZone share page address with the link, title and description as query parameters and
 * opens it in this activity's WebView.
 */
package com.zalnolia.emp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 分享到QQ空间: shows QZone's share page for a link (no QQ SDK needed).
 */
public class QZoneShareActivity extends Activity {
	private static final String SHARE_PAGE = "https://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey";

	/**
	 * mode: unused, every link is shared the same way.
	 */
	public static void sendLink(Context context, String mode, String url,
			String title, String des) {
		// appendQueryParameter encodes each value, so titles with spaces or '&' stay within one
		// parameter.
		Uri page = Uri.parse(SHARE_PAGE).buildUpon().appendQueryParameter("url", url)
				.appendQueryParameter("title", title).appendQueryParameter("desc", des).build();
		context.startActivity(new Intent(context, QZoneShareActivity.class).setData(page));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the page's own navigation inside this WebView rather than
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The data string is the share page address built by sendLink.
		webView.loadUrl(getIntent().getDataString());
	}
}
