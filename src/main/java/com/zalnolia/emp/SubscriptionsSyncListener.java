/*
 * Copies the user's subscription list from the server reply into pubsub_subscriptions. For each
 * subscription, keyed by attributes.key, it inserts a (uid, node_id) row and then asks
 * PubSubSync.resyncItems to fetch that node's items.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class SubscriptionsSyncListener implements PacketListener {

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof PubSubSubscriptionsIQ) {
			try {
				PubSubSubscriptionsIQ q = (PubSubSubscriptionsIQ) packet;
				if (q.getType() == IQ.Type.ERROR) {

					if (!q.getError().toString().contains("409")) {
						Utils.printLog("XMPP",
								"Unknown error while requestSubscriptions:"
										+ q.getError().getCondition());
					}
				} else if (q.getType() == IQ.Type.RESULT) {
					// 将已订阅节点同步到本地数据库.
					StringBuffer buffer = new StringBuffer();
					Utils.printLog("XMPP", "xxxxxx已订阅节点个数xxxxxx "
							+ q.subscriptions.size());

					for (int i = 0; i < q.subscriptions.size(); i++) {
						final NodeAttributes attributes = (NodeAttributes) q.subscriptions
								.get(i);
						buffer.delete(0, buffer.length());
						// Each entry gets an INSERT with no lookup first, unlike the item sync,
						// which checks for an existing row.
						buffer.append("INSERT INTO ")
								.append("pubsub_subscriptions")
								.append(" (")
								.append("uid")
								.append(", ")
								.append("node_id")
								.append(") VALUES ('").append(escapeSql(AppState.uid))
								.append("', '").append(escapeSql(attributes.key))
								.append("')");
						// An exception on one entry ends the loop, so later subscriptions are
						// neither stored nor resynced.
						PubSubDatabase.instance.execSql(buffer.toString());

						// 增加同步条目信息...
						PubSubSync.resyncItems(attributes.key);
					}

				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		} else {
			Utils.printLog("XMPP",
					"requestSubscriptions return Packet is not NodeIQ");
		}
		// Set on every path, including error replies, exceptions and wrong packet types, so it
		// marks the attempt as finished rather than successful.
		PubSubSync.subscriptionsSynced = true;
		Utils.printLog("XMPP", "xxxxxxxxxxxx订阅关系同步结束xxxxxxxxxxxx;   mIsFinishSyncSubscriptionsIng "
				+ PubSubSync.subscriptionsSynced);
	}
}
