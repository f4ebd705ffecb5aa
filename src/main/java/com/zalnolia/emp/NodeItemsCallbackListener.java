/*
 * Handles the server's reply to a request for a node's published items and reports it to a Lua
 * callback. A result reply is turned into an entity by PubSubSync.buildItemEntity and passed on
 * together with the reply's afterId. An error reply reports two nulls.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class NodeItemsCallbackListener implements PacketListener {
	final int luaId;
	final int callbackId;
	final String nodeId;

	NodeItemsCallbackListener(int luaId, int callbackId, String nodeId) {
		this.luaId = luaId;
		this.callbackId = callbackId;
		this.nodeId = nodeId;
	}
	@Override
	public void processPacket(Packet packet) {
		Utils.printLog("XMPP", "requestItemsOfNode reback packet = "
				+ packet.toXML());
		if (packet instanceof PubSubItemsRequest) {
			try {
				PubSubItemsRequest j = (PubSubItemsRequest) packet;
				// Errors whose text contains "409" still go to Lua as an error but are not logged.
				if (j.getType() == IQ.Type.ERROR) {
					if (!j.getError().toString().contains("409")) {
						Utils.printLog(
								"XMPP",
								"Unknown error while requestItemsOfNode:"
										+ j.getError().getCondition());
					}
					EMPLuaFactory.getEMPLua(luaId).callback(callbackId, null,
							null);
				} else if (j.getType() == IQ.Type.RESULT) {
					EMPLua empLua = EMPLuaFactory.getEMPLua(luaId);
					CLEntity temp = PubSubSync.buildItemEntity(nodeId, j.items);
					empLua.callback(callbackId, temp, j.afterId);
				}
			} catch (Exception e) {
				// If an exception is thrown here, the Lua callback is skipped for this reply.
				Utils.printException(e);
			}
		} else {
			// Packets of any other class, and IQ types other than error or result, never reach the
			// callback.
			Utils.printLog("XMPP",
					"requestItemsOfNode reback Packet is not ItemIQ........");
		}
	}
}
