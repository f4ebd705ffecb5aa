/*
 * Runnable that prepares a Lua-bound view for two-finger rotation. Each run enables the view and
 * makes it long-clickable, but only on devices reporting a multitouch touchscreen does it create a
 * GestureRotateListener, store it on the element under "gesturerotate", and set the element's
 * shared TouchListener as the view's touch listener. The listener and its sampler later read
 * luaId, metatable and callbackId from this installer.
 */
package com.zalnolia.emp;

import android.content.pm.PackageManager;
import android.view.View;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.render.EMPRender;

import org.w3c.dom.Element;

public final class GestureRotateInstaller implements Runnable {

	final int luaId;

	final LuaMetatable metatable;
	
	final int callbackId;
	
	public GestureRotateInstaller(int luaId, LuaMetatable metatable, int callbackId) {
		this.luaId = luaId;
		this.metatable = metatable;
		this.callbackId = callbackId;
	}
	
	@Override
	public void run() {
		EMPLua lua = EMPLuaFactory.getEMPLua(luaId);
		View view = metatable.getView();
		view.setEnabled(true);
		view.setLongClickable(true);
    	PackageManager apm = view.getContext().getPackageManager();
		if (apm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
				|| apm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {

			GestureRotateListener listener = new GestureRotateListener(this, lua);
			Element element = metatable.getElement();
			element.setUserData("gesturerotate", listener, null);

			EMPRender er = metatable.getEMPRender();
			TouchListener tel = (TouchListener) element.getUserData("toucheventlistener");
			// An existing TouchListener is reused, so a second install does not replace it.
			if (tel == null) {
				tel = new TouchListener(er, element, view);
				element.setUserData("toucheventlistener", tel, null);
				view.setOnTouchListener(tel);
			}
		}		
	}

}
