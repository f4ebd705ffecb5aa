/*
 * Parses a notification IQ from an XML pull stream into a NotificationPacket for the Smack
 * library. It moves forward event by event and copies the text of id, apiKey, title, message and
 * uri elements into the packet. It stops at the closing notification tag. Other tags are passed
 * over, and a missing element leaves its setter uncalled.
 */
package com.zalnolia.emp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationPacket packet = new NotificationPacket();

		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					packet.setId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					packet.setApiKey(parser.nextText());
				}
				if ("title".equals(parser.getName())) {
					packet.setTitle(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					packet.setMessage(parser.nextText());
				}
				if ("uri".equals(parser.getName())) {
					packet.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return packet;
	}

}
