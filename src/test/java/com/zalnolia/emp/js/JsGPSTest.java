/*
 * Starts a location request through JsGPS for a plain WebView, feeds a simulated network position
 * through the LocationManager shadow, and checks the page callback URL and the static longitude.
 * After stopLocation the same position is fed again and must leave the view's last URL alone.
 */
package com.zalnolia.emp.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fix from the location service reaches the page's geolocation callback. */
@RunWith(RobolectricTestRunner.class)
public class JsGPSTest {

	@Test
	public void fixReachesThePageUntilStopped() {
		Context context = RuntimeEnvironment.getApplication();
		WebView webView = new WebView(context);
		JsGPS gps = new JsGPS(webView);
		gps.getCurrentLocation("located", 0);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The callback passes the literal word Position, not coordinates; the numbers are read
		// from the static fields instead.
		assertEquals("javascript:located(0, Position)", shadowOf(webView).getLastLoadedUrl());
		assertEquals(121.5, JsGPS.mLongitude, 0);

		JsGPS.getGps(gps).stopLocation();
		// A marker URL is loaded so that any callback after stopping would replace it and fail the
		// check.
		webView.loadUrl("about:blank");
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
	}
}
