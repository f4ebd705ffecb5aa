/*
 * A LinearLayout bound to an Activity that authorizes with Weibo and then posts a status. The
 * constructor stores the activity, consumer key and secret, and the intent's title, link and
 * description in static fields. authorizeAndpostWeibo sets up the Weibo singleton and starts
 * authorization. On success, AuthDialogListener stores the token and, for a SinaShare activity,
 * calls share2weibo. share2weibo checks its input and hands off to update, which posts
 * asynchronously and records a key in the shared list ss.
 */
package weibo.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnolia.emp.share.SinaShare;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class Sina extends LinearLayout implements AsyncWeiboRunner.RequestListener{
	WebOauth webOauth;
	String imgSrc = null;
	String filePath = null;
	File picFile = null;
	private static final int DOWNLOAD_OK = 1;
	/**
	 * These statics are overwritten by each new Sina and are read by the static share2weibo and
	 * update.
	 */
	public static String CONSUMER_KEY;
	public static String CONSUMER_SECRET;
	public static String title;
	public static String link;
	public static String description;
	Bitmap map;

	public static String sina_access_token = "";

	/**
	 * Activity of the most recently built Sina; used as the request context and for UI-thread
	 * posting.
	 */
	static Activity empView_;

	Intent intent_;

	private int[] screenDispalys;
	RelativeLayout parentLayout;

	public Sina(Activity lpweibo, String key, String secret, Intent intent) {
		super(lpweibo);
		empView_ = lpweibo;
		CONSUMER_KEY = key;
		CONSUMER_SECRET = secret;
		intent_ = intent;
		title = intent_.getStringExtra("title");
		link = intent_.getStringExtra("link");
		description = intent_.getStringExtra("description");
	}

	public void authorizeAndpostWeibo() {
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
		weibo.setRedirectUrl("https://api.weibo.com/oauth2/default.html");
		weibo.authorize(this, empView_, new AuthDialogListener());
	}

	/**
	 * @param content
	 *            微博内容
	 * @param pathImage
	 *            添加图片的绝对路径
	 */
	public static void share2weibo(String content, String pathImage) throws WeiboException {

		Weibo weibo = Weibo.getInstance();

		// Posting is refused before a token string is stored, and also when both the text and the
		// image path are empty.
		if (TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
			throw new WeiboException("token can not be null!");
		}
		if (TextUtils.isEmpty(content) && TextUtils.isEmpty(pathImage)) {
			throw new WeiboException("weibo content can not be null!");
		}

		// Replaces the stored token with a new AccessToken carrying the same token string and
		// secret.
		AccessToken accessToken = new AccessToken(weibo.getAccessToken().getToken(),
				weibo.getAccessToken().getSecret());

		weibo.setAccessToken(accessToken);

		// Empty values make update leave out the lon and lat parameters.
		String lon = "";
		String lat = "";
		try {
			update(weibo, Weibo.getAppKey(), content, lon, lat);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 使用微薄SDK 提供的更新方法
	 */
	private static String update(Weibo weibo, String source, String status, String lon, String lat) throws MalformedURLException, IOException, WeiboException {
		// Builds source and status, plus lon and lat if non-empty, and posts them to
		// statuses/update.json through AsyncWeiboRunner.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);

		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}

		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";

		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		// The key is description, link and title concatenated when update is called, e.g. "d",
		// "l", "t" gives "dlt". Success and error both add it to ss, at most once.
		final String key = description + link + title;
		weiboRunner.request(empView_, url, bundle, "POST", new AsyncWeiboRunner.RequestListener() {
			@Override
			public void onError(final WeiboException arg0) {
				String temp = key;
				// Locked because these callbacks run on the runner's worker thread.
				synchronized (ss) {
					if(!ss.contains(temp)){
						ss.add(temp);
					}
				}
			}
			@Override
			public void onComplete(String arg0) {
				String temp = key;
				synchronized (ss) {
					if(!ss.contains(temp)){
						ss.add(temp);
					}
				}

			}
		});

		// Always returns the empty string, because the outcome arrives only through the listener.
		return rlt;
	}
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
	}

	/**
	 * 获取本地路径,
	 *
	 * @return
	 * @throws IOException
	 */
	private String getPath() throws IOException {
		// Joins the temp folder with the part of imgSrc after its last '/', e.g. "a/b/c.png" gives
		// ".../temp/c.png". imgSrc must be non-null.
		String path = setMkdir(empView_) + File.separator + imgSrc.substring(imgSrc.lastIndexOf("/") + 1);

		return path;
	}

	/**
	 * 判断是否存在SDCard
	 *
	 * @return
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 在SDCard创建文件夹
	 *
	 * @param context
	 * @return 绝对路径
	 */
	public static String setMkdir(Context context) {
		String filePath;
		// Uses "temp" on external storage when it is mounted, otherwise "temp" under the app cache
		// directory.
		if (hasSDCard()) {
			filePath = Environment.getExternalStorageDirectory() + File.separator + "temp";
		} else {
			filePath = context.getCacheDir().getAbsolutePath() + File.separator + "temp";
		}
		File file = new File(filePath);
		if (!file.exists()) {// 如果文件夹不存在
			file.mkdirs();// 创建文件夹
		}

		return filePath;
	}

	@Override
	public void onComplete(String arg0) {
		empView_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Also reached from AuthDialogListener when share2weibo rejects a post.
	 */
	@Override
	public void onError(final WeiboException arg0) {
		empView_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		/**
		 * 文章发送重复处理
		 */
		if(!arg0.getMessage().contains("repeat")){
			arg0.getMessage().contains("rate limit");
		}


	}

	/**
	 * Keys of posts whose request has finished, whether it succeeded or failed. Shared by all
	 * instances and guarded by synchronized(ss).
	 */
	public static ArrayList<String> ss = new ArrayList<String>();


	/**
	 * Each callback first destroys the OAuth web view if webOauth is set. Only onComplete stores a
	 * token.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			if(webOauth!=null){
				webOauth.destroyWebView();
			}
			// The access token is paired with CONSUMER_SECRET, and expires_in sets its expiry.
			sina_access_token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// 解析accessToken
			AccessToken accessToken = new AccessToken(sina_access_token, CONSUMER_SECRET);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			// A post is sent only for a SinaShare activity. The text is title, description and
			// link joined by single spaces, e.g. "T D L", with no image.
			boolean isSinaShare = empView_ instanceof SinaShare;
			if (isSinaShare) {
				try {
					share2weibo(title + " " + description + " " + link, null);
				} catch (WeiboException e) {
					// Validation failures from share2weibo go to the outer onError.
					Sina.this.onError(e);
				}
			}
		}

		@Override
		public void onError(DialogError arg0) {
			if(webOauth!=null){
				webOauth.destroyWebView();
			}
		}

		@Override
		public void onCancel() {
			if(webOauth!=null){
				webOauth.destroyWebView();
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			if(webOauth!=null){
				webOauth.destroyWebView();
			}
		}
	}


}
