// Stand-in for the Sina Weibo SDK's authorization web view (weibo.sina.WebOauth), which the
// weibo.sina copy lacks. When Weibo's page sends the browser to the redirect URL, the parameters
// it carries go to the listener: access_token and expires_in, or an error.
package weibo.sina;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebOauth extends WebView {

	public WebOauth(Context context, final String redirectUrl, final WeiboDialogListener listener) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(redirectUrl)) {
					return false;
				}
				// the implicit grant answers in the fragment, errors come in the query
				Uri uri = Uri.parse(url.replace('#', url.indexOf('?') < 0 ? '?' : '&'));
				Bundle values = new Bundle();
				for (String name : uri.getQueryParameterNames()) {
					values.putString(name, uri.getQueryParameter(name));
				}
				if (values.containsKey("error")) {
					listener.onWeiboException(new WeiboException(values.getString("error")));
				} else {
					listener.onComplete(values);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onError(new DialogError(description));
			}
		});
	}

	public void destroyWebView() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		destroy();
	}
}
