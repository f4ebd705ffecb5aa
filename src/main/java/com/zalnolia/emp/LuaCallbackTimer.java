/*
 * Timer that also releases its Lua callback when it is cancelled.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;

import java.util.Timer;

public final class LuaCallbackTimer extends Timer {

	final int callbackId;
	final EMPLua lua;

	public LuaCallbackTimer(int callbackId, EMPLua lua) {
		super();
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Id 0 means no callback was registered, so nothing is disposed.
		if (callbackId != 0) {
			lua.disposeCallback(callbackId);
		}
	}
}
