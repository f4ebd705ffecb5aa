/*
 * Turns incoming XMPP packets into broadcasts that ask the app to show a notification. A
 * NotificationPacket whose child XML carries the notification namespace is copied into a
 * SHOW_NOTIFICATION intent, but only when both title and message are non-empty. Normal and chat
 * messages are broadcast too, using the subject as title, the body as message and fixed id, key
 * and uri values. Each intent is limited to the service's own package and uses the action that
 * NotificationReceiver handles.
 */
package com.zalnolia.emp;

import android.content.Intent;
import android.text.TextUtils;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Listens for notification packets and broadcasts them for display.
 * 
 * 
 */
public class NotificationPacketListener implements PacketListener {

	private static final String LOG_TAG = NotificationTag.getTag(NotificationPacketListener.class);

	private final NotificationService service;

	public NotificationPacketListener(NotificationService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {

		Utils.printLog(LOG_TAG, "NotificationPacketListener.processPacket()...");
		// Every packet's XML is logged before any type check, including packets that are then
		// dropped.
		Utils.printLog(LOG_TAG, "packet.toXML()=" + packet.toXML());

		if (packet instanceof NotificationPacket) {
			NotificationPacket notificationPacket = (NotificationPacket) packet;
			// Notification packets without this namespace in their child XML are ignored.
			if (notificationPacket.getChildElementXML().contains("androidpn:iq:notification")) {
				String notificationId = notificationPacket.getId();
				String notificationApiKey = notificationPacket.getApiKey();
				String notificationTitle = notificationPacket.getTitle();
				String notificationMessage = notificationPacket.getMessage();
				String notificationUri = notificationPacket.getUri();
				// Create intent to show the notification in the UI.
				if (!TextUtils.isEmpty(notificationTitle) && !TextUtils.isEmpty(notificationMessage)) {
					Intent intent = new Intent("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION");
					// setPackage restricts delivery to receivers in the app's own package, so
					// other apps do not get the broadcast.
					intent.setPackage(service.getContext().getPackageName());
					intent.putExtra("NOTIFICATION_ID", notificationId);
					intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
					intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
					intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
					intent.putExtra("NOTIFICATION_URI", notificationUri);
					service.getContext().sendBroadcast(intent);
				}
			}
		} else if (packet instanceof Message) {
			Message msg = (Message) packet;
			// Only normal and chat messages lead to a broadcast; any other message type is dropped
			// without logging.
			if (msg.getType() == Message.Type.normal) {
				Utils.printLog(LOG_TAG, "msg.getBody()=" + msg.getBody());
				Utils.printLog(LOG_TAG, "msg.getSubject()=" + msg.getSubject());

				// Plain messages carry no id, key or uri, so these extras get fixed values.
				String notificationId = "1233";
				String notificationApiKey = "1234567890";
				// Unlike the notification branch, nothing checks for an empty subject or body
				// here, so a message without them is still broadcast with null or empty title and
				// text.
				String notificationTitle = msg.getSubject();
				String notificationMessage = msg.getBody();
				String notificationUri = "localhost";

				Intent intent = new Intent("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION");
				intent.setPackage(service.getContext().getPackageName());

				intent.putExtra("NOTIFICATION_ID", notificationId);

				intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);

				intent.putExtra("NOTIFICATION_TITLE", notificationTitle);

				intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);

				intent.putExtra("NOTIFICATION_URI", notificationUri);

				service.getContext().sendBroadcast(intent);

			} else if (msg.getType() == Message.Type.chat) {
				Utils.printLog(LOG_TAG, "msg.getBody()=" + msg.getBody());

				Utils.printLog(LOG_TAG, "msg.getSubject()=" + msg.getSubject());

				// The chat branch builds the same intent as the normal branch, with the same fixed
				// values.
				String notificationId = "1233";
				String notificationApiKey = "1234567890";
				String notificationTitle = msg.getSubject();
				String notificationMessage = msg.getBody();
				String notificationUri = "localhost";

				Intent intent = new Intent("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION");
				intent.setPackage(service.getContext().getPackageName());

				intent.putExtra("NOTIFICATION_ID", notificationId);

				intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);

				intent.putExtra("NOTIFICATION_TITLE", notificationTitle);

				intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);

				intent.putExtra("NOTIFICATION_URI", notificationUri);

				service.getContext().sendBroadcast(intent);
			}
		}

	}

}
