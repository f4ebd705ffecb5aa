package com.zalnolia.emp;

/**
 * Called on each location fix, after EMPGPS holds the new latitude and longitude.
 */
public interface GPSLocationCallback {

	public void onLocationChanged();
}
