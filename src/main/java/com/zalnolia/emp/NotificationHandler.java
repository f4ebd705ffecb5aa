package com.zalnolia.emp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a push notification; tapping it starts CallbackLaunchService with the node and item ids,
 * which calls Lua back and brings the app up.
 */
public class NotificationHandler {
	private final Context context;

	public NotificationHandler(Context context) {
		this.context = context;
	}

	public void handle(String nodeId, String id, String apiKey, String title, String message, String uri) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// one code per notification, so each keeps its own extras
		int code = (int) System.currentTimeMillis();
		Intent intent = new Intent(context, CallbackLaunchService.class);
		intent.putExtra("nodeId", nodeId);
		intent.putExtra("itemId", id);
		PendingIntent pending = PendingIntent.getService(context, code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", "push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getSharedPreferences(XmppService.PREFERENCES, Context.MODE_PRIVATE)
				.getInt("NOTIFICATION_ICON", 0);
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(message)
				.setContentIntent(pending).setAutoCancel(true);
		manager.notify(code, builder.build());
	}
}
