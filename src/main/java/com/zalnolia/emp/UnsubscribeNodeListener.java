/*
 * Handles the server's reply to an unsubscribe request for one node. A PubSubSubscribeIQ error
 * reports 0 to the Lua callback. A plain IQ result deletes the matching pubsub_subscriptions row
 * for the current uid and reports 1.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class UnsubscribeNodeListener implements PacketListener {
	final int luaId;
	final int callbackId;
	final String nodeId;

	UnsubscribeNodeListener(int luaId, int callbackId, String nodeId) {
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
		Utils.printLog("XMPP", "requestUnsubscribeNode reback packet......"
				+ packet.toXML());

		if (packet instanceof PubSubSubscribeIQ) {
			try {
				PubSubSubscribeIQ p = (PubSubSubscribeIQ) packet;
				// A PubSubSubscribeIQ of result type also enters this branch but does nothing,
				// because the else-if below is then not reached.
				if (p.getType() == IQ.Type.ERROR) {
					if (luaId != -1 && callbackId != 0)
						EMPLuaFactory.getEMPLua(luaId).callback(callbackId,
								nodeId, 0);
					if (!p.getError().toString().contains("409")) {
						Utils.printLog("XMPP",
								"Unknown error while requestUnsubscribeNode:"
										+ p.getError().getCondition());
					}
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		} else if (packet instanceof IQ) {
			if (((IQ) packet).getType() == IQ.Type.RESULT) {

				StringBuffer buffer = new StringBuffer();
				// Decides how uid is written in the WHERE clause. For uid "1024", parseInt
				// succeeds and the clause reads uid = 1024. "u1", or a value past the int range
				// such as "3000000000", fails and is quoted, as in uid = 'u1'. A null uid also
				// throws NumberFormatException and ends up as 'null'.
				boolean isNumber = false;
				try {
					Integer.parseInt(AppState.uid);
					isNumber = true;
				} catch (NumberFormatException e) {
					isNumber = false;
				}
				if (isNumber) {
					buffer.append("DELETE FROM ")
							.append("pubsub_subscriptions")
							.append(" WHERE ")
							.append("uid")
							.append(" = ").append(AppState.uid).append(" AND ")
							.append("node_id")
							.append(" = '").append(escapeSql(nodeId)).append("'");
				} else {
					buffer.append("DELETE FROM ")
							.append("pubsub_subscriptions")
							.append(" WHERE ")
							.append("uid")
							.append(" = '").append(escapeSql(AppState.uid))
							.append("' AND ")
							.append("node_id")
							.append(" = '").append(escapeSql(nodeId)).append("'");
				}

				// No try surrounds this branch, so an exception from execSql leaves processPacket
				// and skips the callback below.
				PubSubDatabase.instance.execSql(buffer.toString());

				if (luaId != -1 && callbackId != 0)
					EMPLuaFactory.getEMPLua(luaId).callback(callbackId, nodeId,
							1);
			}
		} else {
			Utils.printLog("XMPP",
					"requestUnsubscribeNode return Packet is not IQ");
		}

	}
}
