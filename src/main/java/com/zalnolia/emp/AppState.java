package com.zalnolia.emp;

import android.content.Context;
import android.content.Intent;

/**
 * State shared by the push and pub-sub parts: the user, the account the push service registers
 * (action = name, extra = password) and the Lua callback pub-sub events and notification taps
 * report to.
 */
public class AppState {
	public static String uid = null;
	public static String action = null;
	public static String extra = null;
	public static int pubSubLuaIndex = 0;
	public static int pubSubCallbackId = 0;

	public static Intent createIntent(Context context) {
		return new Intent(context, NotificationService.class);
	}
}
