package com.zalnolia.emp.data;

import android.content.Context;

/**
 * The application's own preferences (server, client version, offline apps, handshake flags).
 */
public class AndroidPreferenceDB extends PreferenceDB {

	public static AndroidPreferenceDB ANDROIDDB = null;

	private AndroidPreferenceDB(Context context) {
		super(context, "emp_android_db");
	}

	public static void initialize(Context context) {
		ANDROIDDB = new AndroidPreferenceDB(context);
	}
}
