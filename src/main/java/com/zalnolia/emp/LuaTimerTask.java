/*
 * Timer task that calls the same Lua callback id on every run of the timer.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;

import java.util.TimerTask;

public final class LuaTimerTask extends TimerTask {

	final EMPLua lua;
	final int callbackId;

	public LuaTimerTask(EMPLua lua, int callbackId) {
		super();
		this.lua = lua;
		this.callbackId = callbackId;
	}

	@Override
	public void run() {
		// 每定时运行一次callback就可以了
		lua.callback(callbackId);
	}
}
