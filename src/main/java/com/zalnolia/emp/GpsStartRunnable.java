/*
 * Starts location updates for one LuaGPS. The EMPGPS is created only on the first run and reused
 * after that. Fixes are reported through a GpsLocationListener that refers back to this object.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.device.gps.EMPGPS;
import com.zalnolia.emp.lua.LuaGPS;

// GPS启动的任务
public class GpsStartRunnable implements Runnable {

	final LuaGPS gps;

	public GpsStartRunnable(LuaGPS gps) {
		this.gps = gps;
	}

	@Override
	public void run() {
		if (LuaGPS.getGps(gps) == null) {
			LuaGPS.setGps(gps, new EMPGPS());
		}
		Context context = AndroidEMPBuilder.mContext;
		LuaGPS.getGps(gps).startLocation(context, new GpsLocationListener(this));
	}
}
