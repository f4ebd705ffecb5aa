// Stand-in for the old AMap location SDK's LocationManagerProxy (com.amap.api.location), which no
// registry serves. It hands requests to android.location.LocationManager; AMap's network provider
// "lbs" becomes the platform network provider. Fixes are delivered on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {

	private final LocationManager locationManager;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if ("lbs".equals(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		locationManager.requestLocationUpdates(provider, minTime, minDistance, listener,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		locationManager.removeUpdates(listener);
	}
}
