/*
 * Passes share requests from Lua to the WeChat, QZone and Sina share helpers. Every method sends
 * only when the static context set by the constructor is non-null, and otherwise does nothing. The
 * two WeChat methods are static and build the same title, url, description and fixed icon map.
 * They differ only in the boolean given to ShareSDK.shareToWXTimeline.
 */
package com.zalnolia.emp.test.lua;

import android.content.Context;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.share.QZoneShareActivity;
import com.zalnolia.emp.share.ShareSDK;
import com.zalnolia.emp.share.SinaShare;

import java.util.HashMap;

public class LuaShare {
	EMPRender mEMPRender = null;
	/**
	 * Static so that the static WeChat methods can reach it. Each new instance replaces it for
	 * every caller, and it stays null until the first instance is built.
	 */
	static Context mContext = null;

	public LuaShare(Context context, EMPRender mEMPRender) {
		this.mEMPRender = mEMPRender;
		mContext = context;
	}

	public static void shareToWXF(String shareTitle, String shareDes,
			String shareUrl) {
		if (mContext != null) {
			HashMap<String, String> shareData = new HashMap<String, String>();
			shareData.put("SHARETITLE", shareTitle);
			// The map keys are upper-case constants that ShareSDK reads. Swapping url and
			// description here would send them in the wrong fields.
			shareData.put("SHAREURL", shareUrl);
			shareData.put("SHAREDES", shareDes);
			shareData.put("SHAREICON", "icon");

			ShareSDK.shareToWXTimeline(mContext, true, shareData);
		}
	}

	public static void shareToWX(String shareTitle, String shareDes,
			String shareUrl) {
		if (mContext != null) {
			HashMap<String, String> shareData = new HashMap<String, String>();
			shareData.put("SHARETITLE", shareTitle);
			shareData.put("SHAREURL", shareUrl);
			shareData.put("SHAREDES", shareDes);
			shareData.put("SHAREICON", "icon");

			ShareSDK.shareToWXTimeline(mContext, false, shareData);
		}
	}

	public void shareToQQ(String shareTitle, String shareDes, String shareUrl) {
		// QQ requests take the QZone path unchanged, so both methods behave the same way.
		this.shareToQZone(shareTitle, shareDes, shareUrl);
	}

	public void shareToQZone(String shareTitle, String shareDes, String shareUrl) {
		if (mContext != null) {
			QZoneShareActivity.sendLink(mContext, null,
					shareUrl, shareTitle, shareDes);
		}
	}

	public void shareToSina(String shareTitle, String shareDes, String shareUrl) {
		if (mContext != null) {
			SinaShare.sendLink(mContext, "authorize", shareUrl, shareTitle,
					shareDes);
		}
	}

}
