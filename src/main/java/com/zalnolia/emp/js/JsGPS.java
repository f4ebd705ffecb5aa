/*
 * Starts a location request for page script, creating one EMPGPS on first use and handing the
 * callback name to a GpsPositionCallback.
 */
package com.zalnolia.emp.js;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.GpsPositionCallback;
import com.zalnolia.emp.device.gps.EMPGPS;

public class JsGPS {

	private WebView      webView = null;
	private EMPGPS       gps     = null;
	
	public static double mLatitude = 0;
	public static double mLongitude = 0;
	
	
	final String code1="1";
	final String code2="2";
	final String code3="3";
	final String code4="4";
	
	public JsGPS(WebView webView) {
		super();
		this.webView = webView;
	}

	public static WebView getWebView(JsGPS jsGPS) {
		return jsGPS.webView;
	}

	public static EMPGPS getGps(JsGPS jsGPS) {
		return jsGPS.gps;
	}
	
	@JavascriptInterface
	public void getCurrentLocation(final String callBack, final double key) {
		// The same EMPGPS is reused by later calls on this instance.
		if (gps == null) {
			gps = new EMPGPS();
		}
		Context context = this.webView.getContext();
		gps.startLocation(context, new GpsPositionCallback(this, callBack));
	}
}
