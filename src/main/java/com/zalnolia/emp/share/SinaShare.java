package com.zalnolia.emp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import weibo.sina.Sina;

/**
 * 分享到新浪微博: shows the Sina view, which authorizes the app with Weibo.
 */
public class SinaShare extends Activity {
	/**
	 * The key and secret Weibo gives the app when it is registered; none are set in this build.
	 */
	public static String CONSUMER_KEY = null;
	public static String CONSUMER_SECRET = null;

	/**
	 * mode "authorize" (the one callers use) starts Weibo's authorization in the Sina view.
	 */
	public static void sendLink(Context context, String mode, String url,
			String title, String des) {
		Intent intent = new Intent(context, SinaShare.class);
		intent.putExtra("mode", mode);
		intent.putExtra("title", title);
		intent.putExtra("link", url);
		intent.putExtra("description", des);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sina sina = new Sina(this, CONSUMER_KEY, CONSUMER_SECRET, getIntent());
		setContentView(sina);
		if ("authorize".equals(getIntent().getStringExtra("mode"))) {
			sina.authorizeAndpostWeibo();
		}
	}
}
