/*
 * Outgoing disco#items IQ that asks for the items under one pubsub node; DiscoItemsProvider fills
 * the items list of a new instance when it parses a reply.
 */
package com.zalnolia.emp;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Disco items IQ
 */
public class DiscoItemsRequest extends IQ {
	private String nodeName;

	public DiscoItemsRequest() {
		nodeName = "";
	}

	public DiscoItemsRequest(String node) {
		// The prefix is added only when missing, so a short node name and the same name already
		// carrying the prefix give the same nodeName.
		if (node.startsWith("/home/ermp/ewp_pubsub/")) {
			nodeName = node;
		} else {
			nodeName = "/home/ermp/ewp_pubsub/" + node;
		}
	}

	public List items = new ArrayList();

	@Override
	public String getChildElementXML() {
		StringBuffer sBuilder = new StringBuffer();
		sBuilder.append(
				"<query xmlns='http://jabber.org/protocol/disco#items' node='")
				.append(this.nodeName).append("' >");
		sBuilder.append("<item jid='' name='' node=''/>");
		sBuilder.append("</query>");
		return sBuilder.toString();
	}
}
