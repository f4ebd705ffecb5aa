/*
 * Static window operations for Lua: alerts, popups, closing, hiding, opening URLs in the system
 * browser and hardware key listeners. Most methods fetch an EMPRender by render id. alert and the
 * two key-listener setters instead go through the EMPLua for a Lua index and wrap the callback id
 * in a listener object that the builder or render invokes later.
 */
package com.zalnolia.emp.lua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalnolia.emp.LuaCallClickListener;
import com.zalnolia.emp.LuaRenderClickListener;
import com.zalnolia.emp.LuaValueClickListener;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class LuaWindow {

	/**
	 * Starts an ACTION_VIEW intent in a new task. Failures, such as no activity handling the URI,
	 * are logged and not rethrown.
	 */
	private static void openInBrowser(Activity a,String url){
		try{
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			a.startActivity(i);
		}catch(Exception e){
			Utils.printException(e);
		}
	}


	public static void alert(Object[] message, int luaIndex, int callbackId){
		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		LuaRenderClickListener listener = new LuaRenderClickListener(callbackId, render, lua);
		// Null message elements become empty strings, so render.alert always gets a fully filled
		// array.
		String[] s = new String[message.length];
		for(int i=0;i<message.length;i++){
			if(message[i] != null){
				s[i] = message[i].toString();
			}else{
				s[i] = "";
			}
		}
		render.alert(listener, s);
	}


	public static void close(int renderId){
		EMPRender render = EMPRender.get(renderId);
		render.destroy();
	}


	public static void closeKeyboard(int renderId){
		EMPRender render = EMPRender.get(renderId);
		render.closeKeyboard();
	}


	public static void hide(int renderId, int x, int y){
		EMPRender render = EMPRender.get(renderId);
		render.hide(x,y);
	}


	public static void open(int renderId, String url){
		EMPRender render = EMPRender.get(renderId);
		Activity a = AndroidEMPBuilder.getActivity(render);
		if(url == null || url.equals("")){
			return;
		}
		if(url.startsWith("http") || url.startsWith("https")){
			openInBrowser(a, url);
		}else if(url.startsWith("file://")){
			//file:// 链接不做处理
		}
	}


	public static void setOnPhysKeyListener(int luaIndex, int callbackId){
		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		AndroidEMPBuilder b = (AndroidEMPBuilder)render.getEMPBuilder();
		// A callback id of 0 removes the listener. Any other id replaces the current one with a
		// LuaValueClickListener.
		if(callbackId != 0){
			LuaValueClickListener listener = new LuaValueClickListener(lua,callbackId);	
			b.setOnPhysKeyListener(listener);
		}else{
			b.setOnPhysKeyListener(null);
		}
	}
	
	
	public static void setPhysicalkeyListener(String key, int luaIndex, int callbackId){
		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		AndroidEMPBuilder b = (AndroidEMPBuilder)render.getEMPBuilder();
		// Listeners are set per key name. An id of 0 registers null for that key instead of a
		// listener.
		if(callbackId != 0){
			LuaCallClickListener listener = new LuaCallClickListener(lua,callbackId);
			b.addPhysicalkey(key, listener);
		}else{
			b.addPhysicalkey(key, null);
		}
	}


	public static void showContent(int renderId, String url, int x, int y){
		// Uses popup type 0 when no type is given; the fourth popupWindow argument is always true
		// here.
		showContent(renderId,url, x, y, 0);
	}


	public static void showContent(int renderId, String url, int x, int y, int type){
		EMPRender render = EMPRender.get(renderId);
		render.popupWindow(url, x, y, true, type);
	}


	public static void showControl(int renderId, LuaMetatable control,int x, int y, String cache){
		EMPRender render = EMPRender.get(renderId);
		Element e = control.getElement();
		// Caching stays on unless cache is "false" in any letter case; null or any other text
		// keeps it on.
		boolean b = true;
		if(cache != null && cache.equalsIgnoreCase("false")){
			b = false;
		}
		render.popupWindow(e,x,y,b);
	}


}
