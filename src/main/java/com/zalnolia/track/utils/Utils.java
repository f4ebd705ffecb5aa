/*
 * Gathers device and app facts for tracking records from Build, Settings.Secure, Resources,
 * ConnectivityManager and PackageManager, and makes random UUID strings for session and visitor
 * ids. The methods keep no shared state, and the ones that take a Context only read from it.
 */
package com.zalnolia.track.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and app facts for the tracking records.
 */
public class Utils {

	/**
	 * A new random UUID on each call, so every session gets its own id; nothing is cached, and the
	 * visitor id below is made the same way.
	 */
	public static String createSessionId() {
		return UUID.randomUUID().toString();
	}

	public static String createVisitorId() {
		return UUID.randomUUID().toString();
	}

	public static String getAndroidSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * The active network: "wifi" or "mobile", "none" when offline.
	 */
	public static String getCarrier(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; the check below folds that
		// case into "none", along with a network that is present but not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than TYPE_WIFI, ethernet for example, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String getVersionName(Context context) {
		try {
			// Any failure here yields null instead of an exception, so callers must allow a null
			// version name.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static void printOutToConsole(String msg) {
		System.out.println("Track: " + msg);
	}
}
