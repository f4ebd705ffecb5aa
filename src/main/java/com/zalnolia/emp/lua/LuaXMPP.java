/*
 * Lua bridge to XMPP publish-subscribe messaging. It starts and stops an XmppService, forwards
 * node sync requests to PubSubSync, and records in AppState which Lua index and callback receive
 * pub-sub events. Empty node names are rejected before PubSubSync is called: the method returns
 * early, or returns false where a result is expected.
 */
package com.zalnolia.emp.lua;

import android.content.Context;

import com.zalnolia.emp.AppState;
import com.zalnolia.emp.PubSubSync;
import com.zalnolia.emp.XmppService;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

public class LuaXMPP {

	/**
	 * Holds the service made by the last successful startService; stopService clears it and uses
	 * the static XmppService.stop.
	 */
	private static XmppService xmppService = null;


	public static boolean clearOldMsg(String node){
		if(Utils.isEmpty(node)){
			return false;
		}
		return PubSubSync.cleanupOldItems(node);
	}


	public static void getMoreMsg(String node,String msgId,int count,int mode){
		// A count of -1 or a mode of 0 is treated as no request, and nothing is sent.
		if(Utils.isEmpty(node) || count == -1 || mode == 0){
			return;
		}
		PubSubSync.requestNodeItems(node,msgId,count,mode);
	}


	public static void getNewestMsg(String node){
		if(Utils.isEmpty(node)){
			return;
		}
		PubSubSync.resyncNode(node);
	}


	public static boolean isFinished(int type, String node){
		boolean f = PubSubSync.canSync(type, node);
		Utils.printLog("LuaXMPP", "~~~~~method:isFinished()~~~type:"+type+"   finished:"+f);
		return f;
	}


	/**
	 * The renderId is stored and used as a Lua index. A previously registered callback is disposed
	 * on the Lua for the new index before the new id replaces it.
	 */
	public static void setPubSubListener(int renderId, int callbackId){
		AppState.pubSubLuaIndex = renderId;
		if(AppState.pubSubCallbackId > 0){
			EMPLua lua = EMPLuaFactory.getEMPLua(renderId);
			lua.disposeCallback(AppState.pubSubCallbackId);
		}
		AppState.pubSubCallbackId = callbackId;
	}


	public static void setSubEnabled(CLEntity node,int firstSyncCount, int totalSyncCount){
		HashMap<String, String> h = node.toHashMap();
		if(h != null){
			PubSubSync.syncSubscriptions(h, firstSyncCount, totalSyncCount);
		}
	}


	public static void startService(String appKey, String url){

		// Both the app key and the URL must be non-empty. The notification icon is the "icon"
		// drawable looked up by name.
		if(!Utils.isEmpty(appKey) && !Utils.isEmpty(url)){
			try {
				Context a = AndroidEMPBuilder.mContext;
				xmppService = new XmppService(a);
				int iconId = Utils.getResourcesId(a, "icon", "drawable");
				xmppService.setIcon(iconId);
				xmppService.connect(appKey, url);
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
	}


	/**
	 * Returns the result of XmppService.stop, or false on any exception. The pub-sub callback is
	 * disposed only when both the stored index and the id are positive; the AppState fields
	 * themselves are left unchanged.
	 */
	public static boolean stopService(){
		boolean b = false;
		try {
			xmppService = null;
			b = XmppService.stop();
			if( AppState.pubSubLuaIndex > 0 && AppState.pubSubCallbackId > 0){
				EMPLua lua = EMPLuaFactory.getEMPLua(AppState.pubSubLuaIndex);
				lua.disposeCallback(AppState.pubSubCallbackId);
			}
		} catch (Exception e) {
			b = false;
			Utils.printException(e);
		}
		return b;
	}


}
