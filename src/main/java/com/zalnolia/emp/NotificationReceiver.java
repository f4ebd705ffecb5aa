/*
 * Handles SHOW_NOTIFICATION broadcasts by copying the node id and the five notification extras out
 * of the intent. These are passed to a new NotificationHandler built for the received context, and
 * other actions are ignored. NotificationPacketListener never sets NODE_ID, so for its broadcasts
 * getStringExtra returns null for that value.
 */
package com.zalnolia.emp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles push notification messages from the server.
 *
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = NotificationTag.getTag(NotificationReceiver.class);

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means an intent with a null action is ignored instead of
		// throwing.
		if ("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION".equals(intent.getAction())) {
			String nodeId = intent.getStringExtra("NODE_ID");
			String notificationId = intent.getStringExtra("NOTIFICATION_ID");
			String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
			String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
			NotificationHandler notificationHandler = new NotificationHandler(context);
			notificationHandler.handle(nodeId, notificationId, notificationApiKey, notificationTitle, notificationMessage, notificationUri);
		}
	}
}
