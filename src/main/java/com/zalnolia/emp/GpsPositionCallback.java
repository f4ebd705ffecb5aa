/*
 * On each location update, copies latitude and longitude from the JsGPS location source into its
 * fields. It defines a global Position object in the WebView page, then calls the named JavaScript
 * callback with status 0.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsGPS;
import com.zalnolia.emp.tool.Utils;

public class GpsPositionCallback implements GPSLocationCallback {

	final JsGPS gps;
	final String callbackName;

	public GpsPositionCallback(JsGPS gps, String callbackName) {
		super();
		this.gps = gps;
		this.callbackName = callbackName;
	}

	@Override
	public void onLocationChanged() {
		gps.mLatitude = JsGPS.getGps(gps).getLatitude();
		gps.mLongitude = JsGPS.getGps(gps).getLongitude();

		String jsBridgeStr = "javascript:" + "var Position = new Object();" + " Position.latitude = " + gps.mLatitude
				+ ";" + " Position.longitude = " + gps.mLongitude + ";";
		JsGPS.getWebView(gps).loadUrl(jsBridgeStr);
		Utils.printLog("JsGPS", jsBridgeStr);
		// Must load after the first script, which creates Position; e.g. callback onPos gives
		// javascript:onPos(0, Position).
		String jsLocateStr = "javascript:" + callbackName + "(0, Position)";
		JsGPS.getWebView(gps).loadUrl(jsLocateStr);
		Utils.printLog("JsGPS", jsLocateStr);
	}

}
