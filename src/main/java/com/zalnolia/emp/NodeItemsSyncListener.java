/*
 * Stores the items from a node's items reply in the local pubsub_items table. Each item that has
 * an itemId is looked up by item_id. A missing row is inserted, and an existing row has its other
 * columns overwritten with the reply's values. Whatever the outcome, the node is then removed from
 * PubSubSync.nodesWithItemsRequested.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class NodeItemsSyncListener implements PacketListener {
	final String nodeId;

	NodeItemsSyncListener(String nodeId) {
		this.nodeId = nodeId;
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal; for example,
		// it's becomes it''s. A null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof PubSubItemsRequest) {
			try {
				PubSubItemsRequest j = (PubSubItemsRequest) packet;
				if (j.getType() == IQ.Type.ERROR) {
					if (!j.getError().toString().contains("409")) {
						Utils.printLog(
								"XMPP",
								"Unknown error while requestItemsOfNode:"
										+ j.getError().getCondition());
					}
				} else if (j.getType() == IQ.Type.RESULT) {

					// One buffer is reused for every statement and is cleared before each
					// statement is built.
					StringBuffer buffer = new StringBuffer();

					Utils.printLog("XMPP", nodeId
							+ "######订阅节点 的发布项数目######" + j.items.size());
					for (int i = 0; i < j.items.size(); i++) {
						final PubSubItem item = (PubSubItem) j.items.get(i);

						// 跳过没有 itemId 的条目
						if (Utils.isEmpty(item.itemId)) {
							continue;
						}

						Utils.printLog("XMPP", nodeId + "######订阅节点的发布项ID："
								+ item.itemId);

						buffer.delete(0, buffer.length());
						buffer.append("SELECT ")
								.append("item_id")
								.append(" FROM ")
								.append("pubsub_items")
								.append(" WHERE ")
								.append("item_id")
								.append(" = '").append(escapeSql(item.itemId))
								.append("' ");
						// An empty result string from queryToJson means no row has this item_id
						// yet, so the INSERT branch builds a new row. Otherwise the UPDATE branch
						// rewrites node_id, title, time, content, type and summary.
						if (PubSubDatabase.instance.queryToJson(
								buffer.toString()).length() < 1) {
							buffer.delete(0, buffer.length());
							buffer.append("INSERT INTO ")
									.append("pubsub_items")
									.append(" (")
									.append("item_id")
									.append(", ")
									.append("node_id")
									.append(", ")
									.append("title")
									.append(", ")
									.append("time")
									.append(", ")
									.append("content")
									.append(", ")
									.append("type")
									.append(", ")
									.append("summary")
									.append(") VALUES ('").append(escapeSql(item.itemId))
									.append("', '").append(escapeSql(nodeId))
									.append("', '").append(escapeSql(item.title))
									.append("', '").append(escapeSql(item.time))
									.append("', '").append(escapeSql(item.content))
									.append("', '").append(escapeSql(item.type))
									.append("', '").append(escapeSql(item.summary))
									.append("')");
						} else {
							buffer.delete(0, buffer.length());
							buffer.append("UPDATE ")
									.append("pubsub_items")
									.append(" SET ")
									.append("node_id")
									.append(" = '").append(escapeSql(nodeId))
									.append("', ")
									.append("title")
									.append(" = '").append(escapeSql(item.title))
									.append("', ")
									.append("time")
									.append(" = '").append(escapeSql(item.time))
									.append("', ")
									.append("content")
									.append(" = '").append(escapeSql(item.content))
									.append("', ")
									.append("type")
									.append(" = '").append(escapeSql(item.type))
									.append("', ")
									.append("summary")
									.append(" = '").append(escapeSql(item.summary))
									.append("'")
									.append(" WHERE ")
									.append("item_id")
									.append(" = '").append(escapeSql(item.itemId))
									.append("'");
						}
						// Runs whichever statement was built. An exception here ends the loop, so
						// later items in the same reply are not stored.
						PubSubDatabase.instance.execSql(buffer.toString());
					}
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		} else {
			Utils.printLog("XMPP",
					"requestItemsOfNode reback Packet is not ItemIQ.......");
		}
		// Runs after both the try and the else branch, so error replies, exceptions and other
		// packet types also clear the node's entry.
		PubSubSync.nodesWithItemsRequested.remove(nodeId);
		Utils.printLog("XMPP", "======结束同步节点的条目信息====== " + nodeId);
	}
}
