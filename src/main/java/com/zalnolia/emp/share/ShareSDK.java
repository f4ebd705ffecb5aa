package com.zalnolia.emp.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

/**
 * 分享到微信: a web page to a chat or the timeline; WeChat's answer comes back through
 * wxapi.WXEntryActivity to shareToWXBack.
 */
public class ShareSDK {
	/**
	 * The id WeChat gives the app when it is registered; none is set in this build.
	 */
	public static String mWXAppId = null;
	static Context mContext = null;

	public static void shareToWXTimeline(Context context, boolean timeline,
			HashMap<String, String> shareData) {
		mContext = context.getApplicationContext();
		IWXAPI api = WXAPIFactory.createWXAPI(context, mWXAppId, false);
		api.registerApp(mWXAppId);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareData.get("SHAREURL");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareData.get("SHARETITLE");
		msg.description = shareData.get("SHAREDES");
		msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
				Utils.getResourcesId(context, shareData.get("SHAREICON"), "drawable")));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * result: WXEntryActivity's code, 0 shared, 1 cancelled, 2 not authorized, -1 other error.
	 */
	public static void shareToWXBack(int result) {
		String name = result == 0 ? "share_success" : "share_failure";
		Toast.makeText(mContext, Utils.getResourcesId(mContext, name, "string"),
				Toast.LENGTH_SHORT).show();
	}
}
