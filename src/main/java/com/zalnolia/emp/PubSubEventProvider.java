/*
 * Parses an incoming pubsub event extension into a PubSubEvent, then stores it and notifies the
 * app. parseExtension reads start tags, copying the items node without the pubsub path prefix, the
 * item id and the entry's text children, and finishes only at the end of a headers element. Unless
 * a retract element was seen, saveEvent then runs: it broadcasts a notification when a callback id
 * is set, writes the item to pubsub_items, inserting when no row has its item id and updating
 * otherwise, and finally calls the Lua callback.
 */
package com.zalnolia.emp;

import android.content.Intent;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * PubSub event provider
 */
public class PubSubEventProvider implements PacketExtensionProvider {
	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void saveEvent(PubSubEvent pubsubEvent) {
		// A non-zero AppState.pubSubCallbackId gates both this broadcast and the Lua callback at
		// the end; with zero the event is only stored.
		if (AppState.pubSubCallbackId != 0) {
			showNotification(pubsubEvent);
		}

		StringBuffer sBuilder = new StringBuffer();
		sBuilder.append("SELECT ").append("item_id").append(" FROM ").append("pubsub_items")
				.append(" WHERE ").append("item_id").append(" = ").append("'")
				.append(escape(pubsubEvent.getItemId())).append("' ");
		// If queryToJson returns empty text (length below 1), no row has this item id, so INSERT
		// is built; any other text leads to UPDATE. For example, a first event with id 7 inserts a
		// row, and a later event with id 7 overwrites that row.
		if (PubSubDatabase.instance.queryToJson(sBuilder.toString()).length() < 1) {
			// The same buffer is cleared and reused, so the SELECT text must be removed before the
			// write statement is built.
			sBuilder.delete(0, sBuilder.length());
			// insert, change ' to ''
			String content = pubsubEvent.getContent().replace("'", "''");
			// Values follow the column list order, and the updated value goes into the time
			// column; each value has single quotes doubled, so it's is stored as it's.
			sBuilder.append("INSERT INTO ").append("pubsub_items").append(" (")
					.append("item_id").append(" ,").append("node_id")
					.append(" ,").append("title").append(" ,")
					.append("time").append(" ,").append("content")
					.append(" ,").append("type").append(" ,")
					.append("summary").append(") ").append("VALUES ")
					.append("('").append(escape(pubsubEvent.getItemId())).append("' ,").append("'")
					.append(escape(pubsubEvent.getNodeId())).append("' ,").append("'")
					.append(escape(pubsubEvent.getTitle())).append("' ,").append("'")
					.append(escape(pubsubEvent.getUpdated())).append("' ,").append("'").append(content)
					.append("' ,").append("'").append(escape(pubsubEvent.getType())).append("' ,").append("'")
					.append(escape(pubsubEvent.getSummary())).append("')");
			PubSubDatabase.instance.execSql(sBuilder.toString());
		} else {
			sBuilder.delete(0, sBuilder.length());
			// update
			sBuilder.append("UPDATE ").append("pubsub_items").append(" SET ")
					.append("node_id").append(" = ").append("'")
					.append(escape(pubsubEvent.getNodeId())).append("' ,").append("title")
					.append(" = ").append("'").append(escape(pubsubEvent.getTitle())).append("' ,")
					.append("time").append(" = ").append("'")
					.append(escape(pubsubEvent.getUpdated())).append("' ,")
					.append("content").append(" = ").append("'")
					.append(escape(pubsubEvent.getContent())).append("' ,")
					.append("type").append(" = ").append("'")
					.append(escape(pubsubEvent.getType())).append("' ,")
					.append("summary").append(" = ").append("'")
					.append(escape(pubsubEvent.getSummary())).append("'")
					.append(" WHERE ")
					.append("item_id").append(" = ").append("'")
					.append(escape(pubsubEvent.getItemId())).append("'");
			PubSubDatabase.instance.execSql(sBuilder.toString());
		}
		// Lua callback
		String nodeId = pubsubEvent.getNodeId();
		String itemId = pubsubEvent.getItemId();
		// The Lua callback needs both ids non-empty, so an event with no items node or no item id
		// is stored but not passed to Lua.
		if ((Utils.isEmpty(nodeId) == false)
				&& Utils.isEmpty(itemId) == false
				&& AppState.pubSubCallbackId != 0) {
			// pubSubLuaIndex chooses which Lua instance gets the callback with the node id and
			// item id.
			EMPLuaFactory.getEMPLua(AppState.pubSubLuaIndex).callback(AppState.pubSubCallbackId, nodeId,
					itemId);
		}
	}
	
	private void showNotification(PubSubEvent pubsubEvent) {
		Intent intent = new Intent("com.zalnolia.tools.androidpn.client.SHOW_NOTIFICATION");
		// setPackage limits the broadcast to this app's own package; the extras carry the item id,
		// node id, title and summary.
		intent.setPackage(AndroidEMPBuilder.mContext.getPackageName());
		intent.putExtra("NOTIFICATION_ID", pubsubEvent.getItemId());
		intent.putExtra("NODE_ID", pubsubEvent.getNodeId());
		intent.putExtra("NOTIFICATION_TITLE", pubsubEvent.getTitle());
		intent.putExtra("NOTIFICATION_MESSAGE", pubsubEvent.getSummary());
		AndroidEMPBuilder.mContext.sendBroadcast(intent);
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		int eventType;
		PubSubEvent event = new PubSubEvent();
		// Set by a retract element, so a retraction is parsed but never saved, shown or passed to
		// Lua.
		boolean isRetractedProcess = false;
		// because the packet extension gets the <event> and <headers> parts
		// we skip the parts till we find the headers delimiter
		while (true) {
			eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				Utils.printLog("XMPP", "~~~~parseExtension parser name...:"
						+ parser.getName());
				// Tag names are compared without regard to case, so Items or ITEM are handled the
				// same way.
				if ("items".equalsIgnoreCase(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("node".equals(parser.getAttributeName(i))) {
							event.setNodeId(parser.getAttributeValue(i));
							// The prefix is removed only from a non-empty node value, so the
							// stored id is the bare node name.
							if (!Utils.isEmpty(event.getNodeId())) {
								event.setNodeId(event.getNodeId()
										.replace(
												"/home/ermp/ewp_pubsub/",
												""));
							}
						}
					}
				} else if ("item".equalsIgnoreCase(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("id".equals(parser.getAttributeName(i))) {
							event.setItemId(parser.getAttributeValue(i));
						}
					}
				} else if ("title".equalsIgnoreCase(parser.getName())) {
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the next loop step moves on to the following element.
					event.setTitle(parser.nextText());
				} else if ("summary".equalsIgnoreCase(parser.getName())) {
					event.setSummary(parser.nextText());
				} else if ("type".equalsIgnoreCase(parser.getName())) {
					event.setType(parser.nextText());
				} else if ("updated".equalsIgnoreCase(parser.getName())) {
					event.setUpdated(parser.nextText());
				} else if ("content".equalsIgnoreCase(parser.getName())) {
					event.setContent(parser.nextText());
				} else if ("retract".equalsIgnoreCase(parser.getName())) {
					isRetractedProcess = true;
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& "headers".equalsIgnoreCase(parser.getName())) {
				if (!isRetractedProcess) {
					this.saveEvent(event);
				}
				break;
			}
		}

		// The event is returned even when it was a retraction and was not saved.
		return event;
	}
}
