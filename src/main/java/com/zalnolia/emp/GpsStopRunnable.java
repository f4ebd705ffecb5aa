/*
 * Stops location updates for a LuaGPS and frees its Lua listener callback only when the id is
 * above zero.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaGPS;
import com.zalnolia.emp.tool.Utils;

// 关闭GPS的任务
public class GpsStopRunnable implements Runnable {

	final LuaGPS gps;

	public GpsStopRunnable(LuaGPS gps) {
		this.gps = gps;
	}

	@Override
	public void run() {
		// Any failure, such as stopping before an EMPGPS was ever created, is logged and
		// swallowed.
		try {
			LuaGPS.getGps(gps).stopLocation();
			if (LuaGPS.getListenerId(gps) > 0) {
				LuaGPS.getLua(gps).disposeCallback(LuaGPS.getListenerId(gps));
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
	}
}
