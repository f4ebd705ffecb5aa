/*
 * Handles the server's reply to a subscribe request for one node. On success it records the node
 * and the current uid in pubsub_subscriptions, reports 1 to the Lua callback and starts an item
 * resync for the node. On an error reply it reports 0.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class SubscribeNodeListener implements PacketListener {
	final int luaId;
	final int callbackId;
	final String nodeId;

	SubscribeNodeListener(int luaId, int callbackId, String nodeId) {
		this.luaId = luaId;
		this.callbackId = callbackId;
		this.nodeId = nodeId;
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void processPacket(Packet packet) {
		Utils.printLog("XMPP", "subscribeNode reback ..." + packet.toXML());

		if (packet instanceof PubSubSubscribeIQ) {
			try {
				PubSubSubscribeIQ p = (PubSubSubscribeIQ) packet;
				if (p.getType() == IQ.Type.ERROR) {
					// A luaId of -1 or a callbackId of 0 means no Lua caller is waiting, so the
					// callback is skipped.
					if (luaId != -1 && callbackId != 0)
						EMPLuaFactory.getEMPLua(luaId).callback(callbackId,
								nodeId, 0);
					if (!p.getError().toString().contains("409")) {
						Utils.printLog("XMPP",
								"Unknown error while subscribeNode:"
										+ p.getError().getCondition());
					}
				} else if (p.getType() == IQ.Type.RESULT) {

					StringBuffer buffer = new StringBuffer();
					buffer.append("INSERT INTO ")
							.append("pubsub_subscriptions")
							.append(" (")
							.append("node_id")
							.append(", ")
							.append("uid")
							.append(") VALUES ('").append(escapeSql(nodeId))
							.append("', '").append(escapeSql(AppState.uid)).append("')");
					// If this insert throws, the catch below skips both the success callback and
					// the resync.
					PubSubDatabase.instance.execSql(buffer.toString());

					if (luaId != -1 && callbackId != 0)
						EMPLuaFactory.getEMPLua(luaId).callback(callbackId,
								nodeId, 1);
					// 订阅成功后，立即进行一次当前节点消息的主动获取
					PubSubSync.resyncItems(nodeId);
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		} else {
			Utils.printLog("XMPP",
					"subscribeNode return Packet is not SubScribeNodeIQ.......");
			// Other packet classes are only logged, and no callback is made.
			if (packet instanceof PubSubItemsRequest) {
				Utils.printLog("XMPP",
						"subscribeNode return Packet is ItemIQ........");
			}
		}

	}
}
