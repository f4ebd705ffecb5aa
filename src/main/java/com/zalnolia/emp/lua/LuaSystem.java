/*
 * Exposes device queries and URL opening to Lua as static calls: getInfo maps a key name to a
 * value from Utils, isJailBroken reports whether a root command succeeds, and openURL passes
 * allowed URLs to an external app through a view Intent.
 */
package com.zalnolia.emp.lua;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

public class LuaSystem {
	
	/**
	 * get system info
	 * @param key      system info name
	 * @return
	 */
	public static String getInfo(String key) {
		if ("deviceID".equals(key)) {
			return Utils.getIMEI();
		}else if ("name".equals(key)) {
			return Utils.getName();
		}else if ("model".equals(key)) {
			return Utils.getModel();
		}else if ("environment".equals(key)) {
			final String imei = Utils.getIMEI();
			// A device ID of fifteen zeros, matched ignoring case, reports simulator; any other
			// value, null included, reports device.
			if("000000000000000".equalsIgnoreCase(imei)){
				return "simulator";
			}else{
				return "device";
			}
		}else if ("platform".equals(key)) {
			return Utils.getPlatform();
		}else if("version".equals(key)){
			return Utils.getVersion();
		}
		return null;
	}

	/**
	 * Check whether the phone is jailbroken
	 * @return  true when a root command can be run
	 */
	public static boolean isJailBroken() {
		return Utils.runRootCommand("echo test");
	}
	
	/***
	 *  调用手机外部浏览器打开url
	 * */
	public static void openURL(int index,String url){
		Context mContext = AndroidEMPBuilder.mContext;
		// Only http, https, tel and mailto URLs are opened; null or any other scheme returns
		// without doing anything.
		if (url != null && (url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("tel:") || url.startsWith("mailto:"))) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// NEW_TASK is needed because the shared builder Context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no app can handle the URL, the user is alerted through the calling Lua
				// context's render, if it has one.
				EMPRender render = EMPLuaFactory.getEMPLua(index).getEMPRender();
				if(render!=null){
					render.alert(null, EMPTips.getSysFunctionUnsupported());
				}
			}
		}
	}

}
