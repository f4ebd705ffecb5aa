/*
 * Location callback that copies the GPS latitude and longitude into slots 0 and 1 of the map's
 * user location and a fixed current-location label into slot 2.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;

// 定位监听函数
public class UserLocationListener implements GPSLocationCallback {
	final DivMap map;
	public UserLocationListener(DivMap map) {
		this.map = map;
	}


	@Override
	public void onLocationChanged() {
		double x, y;
		x = map.mEMPGPS.getLatitude();
		y = map.mEMPGPS.getLongitude();
		map.mUserLocation[0] = x;
		map.mUserLocation[1] = y;
		map.mUserLocation[2] = "当前位置";
	}

}
