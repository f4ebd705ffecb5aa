/*
 * Follows a paged items request for a node. When the result reply carries a non-empty afterId, it
 * asks PubSubSync.requestItems for the items after that id, using the same Lua ids. The items in
 * this reply are not read here, and error replies only produce a log entry.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class NodeItemsFetchListener implements PacketListener {
	final String nodeId;
	final int luaId;
	final int callbackId;

	NodeItemsFetchListener(String nodeId, int luaId, int callbackId) {
		this.nodeId = nodeId;
		this.luaId = luaId;
		this.callbackId = callbackId;
	}
	@Override
	public void processPacket(Packet packet) {
		Utils.printLog("XMPP", "requestItemsOfNode reback packet = "
				+ packet.toXML());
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
					
					// 去服务器获取更多消息
					if (!Utils.isEmpty(j.afterId)) {
						// An empty or missing afterId ends the chain, and no further request is
						// sent.
						PubSubSync.requestItems(nodeId, j.afterId, luaId, callbackId);
					}
					
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		} else {
			Utils.printLog("XMPP",
					"requestItemsOfNode reback Packet is not ItemIQ............");
		}
	}
}
