/*
 * Wraps one GUIVideo for a Lua script. load binds the object to an EMPLua by index and asks that
 * Lua's render for the video; pause, resume, stop and dispose then forward to it. load must return
 * true before those calls, because they dereference video directly. At most one Lua callback is
 * kept: play releases the previous one before storing the new id, and dispose releases the current
 * one.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.VideoCallbackTask;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.gui.video.GUIVideo;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

public class LuaVideo {

	private EMPLua lua = null;

	private GUIVideo video = null;

	/**
	 * 0 means no callback is registered.
	 */
	private int callbackId = 0;

	public static EMPLua getLua(LuaVideo self){
		return self.lua;
	}

	public void dispose(){
		video.dispose();
		if(callbackId > 0){
			EMPLua lua = getLua(this);
			lua.disposeCallback(callbackId);
		}
	}

	public boolean load(int luaIndex, String url){
		lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		video = render.loadVideo(url);
		return video != null;
	}
	
	public void pause(){
		video.pause();
	}


	/**
	 * Without a usable rectangle, the video fills the screen width and the app body height from
	 * the top-left corner.
	 */
	public void play(int cbId, CLEntity pointAndSize){

		if(callbackId > 0){
			EMPLua lua = getLua(this);
			lua.disposeCallback(callbackId);
		}
		callbackId = cbId;
		int left = 0;
		int top = 0;
		int width = Screen.mWidth;
		int height = Screen.mAppBodyHeight;

		// A table is used only if it has exactly four entries, and it needs "x", "y", "width" and
		// "height" keys with numeric strings. For example, "10.7" is truncated to 10 and then
		// scaled by defaultToScreen.
		if(pointAndSize != null && pointAndSize.getSize() == 4){
			HashMap<String, String> map = pointAndSize.toHashMap();
			left = (int)Double.valueOf(map.get("x")).doubleValue();
			top = (int)Double.valueOf(map.get("y")).doubleValue();
			width = (int)Double.valueOf(map.get("width")).doubleValue();
			height = (int)Double.valueOf(map.get("height")).doubleValue();
			
			left = Utils.defaultToScreen(left);				
			top = Utils.defaultToScreen(top);
			width = Utils.defaultToScreen(width);
			height = Utils.defaultToScreen(height);
		}
		video.playAt(left, top, width, height, new VideoCallbackTask(this, cbId));
	}


	public void resume(){
		video.resume();
	}

	public void stop(){
		video.stop();
	}

}
