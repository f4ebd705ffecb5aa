/*
 * Parses a disco#items IQ reply into a fresh DiscoItemsRequest by pulling parser events until the
 * closing query tag. The query element's node attribute, with the pubsub path prefix removed, is
 * kept in hsKey and copied as the label of each item that follows, so items are labelled only once
 * that query start tag has been read.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This is the provider for handling disco items
 */
public class DiscoItemsProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		DiscoItemsRequest query = new DiscoItemsRequest();
		int eventType;
		// Starts empty, so any item read before a query node attribute gets an empty label.
		String hsKey = "";
		while (true) {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				Utils.printLog("XMPP",
						"NodeIQProvider parser name...:" + parser.getName());
				if ("item".equals(parser.getName())) {
					// Each item becomes one NodeAttributes: its name attribute goes to value and
					// its node attribute, without the prefix, goes to key.
					NodeAttributes attr = new NodeAttributes();
					attr.label = hsKey;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("name".equals(parser.getAttributeName(i))) {
							attr.value = parser.getAttributeValue(i);
						} else if ("node".equals(parser.getAttributeName(i))) {
							attr.key = parser.getAttributeValue(i).replace(
									"/home/ermp/ewp_pubsub/", "");
						}
					}
					query.items.add(attr);
				} else if ("query".equals(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("node".equals(parser.getAttributeName(i))) {
							hsKey = parser.getAttributeValue(i).replace(
									"/home/ermp/ewp_pubsub/", "");
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("query".equals(parser.getName())) {
					// Stops at the end of query, so the parser is not pulled past this IQ's
					// payload.
					break;
				}
			}
		}
		return query;
	}
}
