// Stand-in for the Sina Weibo SDK's Weibo class, which the weibo.sina copy of the SDK lacks and no
// registry serves. Authorization shows Weibo's OAuth2 page (implicit grant) in a WebOauth inside
// the Sina view. Weibo's servers cannot be had here: statuses/update.json keeps the posted status in
// statuses (where a test reads it) and answers it as JSON; other API requests are refused as
// without a network.
package weibo.sina;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	public static String SERVER = "https://api.weibo.com/2/";
	private static final String URL_OAUTH2_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	public static final List<String> statuses = new CopyOnWriteArrayList<String>();

	private static Weibo instance;
	private static String appKey;
	private String redirectUrl;
	private Token accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public void authorize(Sina view, Activity activity, WeiboDialogListener listener) {
		view.webOauth = new WebOauth(activity, redirectUrl, listener);
		view.addView(view.webOauth, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.webOauth.loadUrl(URL_OAUTH2_AUTHORIZE + "?client_id=" + Uri.encode(appKey)
				+ "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(redirectUrl));
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		if (url.equals(SERVER + "statuses/update.json") && "POST".equals(httpMethod)) {
			statuses.add(params.get("status"));
			try {
				return new JSONObject().put("id", statuses.size()).put("text", params.get("status"))
						.put("source", params.get("source")).toString();
			} catch (JSONException e) {
				throw new WeiboException(e.getMessage());
			}
		}
		throw new WeiboException("network unreachable: " + url);
	}
}
