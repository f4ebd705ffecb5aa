/*
 * AMap location listener that copies each fix's latitude and longitude into the shared EMPGPS
 * fields. The callback therefore reads fresh values there. Status and provider changes are
 * ignored.
 */
package com.zalnolia.emp;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocationListener;
import com.zalnolia.emp.device.gps.EMPGPS;

// 定位监听: 记录经纬度后通知回调
public class GPSLocationListener implements AMapLocationListener {

	final EMPGPS gps;
	final GPSLocationCallback callback;

	public GPSLocationListener(EMPGPS gps, GPSLocationCallback callback) {
		this.gps = gps;
		this.callback = callback;
	}

	@Override
	public void onLocationChanged(Location location) {
		gps.latitude = location.getLatitude();
		gps.longitude = location.getLongitude();
		// Called only after both fields are set, so the callback never sees half of a new
		// position.
		callback.onLocationChanged();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
