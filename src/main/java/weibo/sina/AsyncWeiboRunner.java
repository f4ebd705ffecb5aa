/*
 * Runs a Weibo request on a new background thread and reports the response string or a
 * WeiboException to the listener, and the listener is called on that same worker thread, not the
 * UI thread.
 */
package weibo.sina;

import android.content.Context;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The access token is read when the thread runs, not when request is called.
					String resp = mWeibo.request(context, url, params, httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	public interface RequestListener {

		public void onComplete(String response);

		public void onError(WeiboException e);

	}

}
