/*
 * Location callback for a GpsStartRunnable. It copies the latest fix into the static
 * LuaGPS.mLatitude and mLongitude fields and then asks LuaGPS to dispatch it.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaGPS;

// GPS定位移动回调
class GpsLocationListener implements GPSLocationCallback {

	final GpsStartRunnable owner;

	GpsLocationListener(GpsStartRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged() {
		LuaGPS.mLatitude = LuaGPS.getGps(owner.gps).getLatitude();
		LuaGPS.mLongitude = LuaGPS.getGps(owner.gps).getLongitude();
		LuaGPS.dispatchLocation(owner.gps);
	}
}
