/*
 * Outgoing pubsub items IQ that asks for the stored items of one node, with result set management
 * paging. The constructors set the mode: node and count for the latest items, node, count and
 * afterId for the page after a known id, or node and item id for a single item with max fixed at
 * 1. getChildElementXML adds the item element and the after element only when their values are
 * non-empty, and the max element every time.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * this class is to get previous pubsub items
 */
public class PubSubItemsRequest extends IQ {
	private String nodeName;
	private String itemId;
	/**
	 * Public so callers can set the paging cursor after construction; empty means no after element
	 * is sent.
	 */
	public String afterId;

	private int maxItems;

	public PubSubItemsRequest() {
		nodeName = "";
		itemId = "";
		afterId = "";
		// The no-argument request asks for at most 10 items.
		maxItems = 10;
	}

	public PubSubItemsRequest(String node, int maxItems) {
		// As in DiscoItemsRequest, the pubsub path prefix is added only when the node lacks it.
		if (node.startsWith("/home/ermp/ewp_pubsub/")) {
			nodeName = node;
		} else {
			nodeName = "/home/ermp/ewp_pubsub/" + node;
		}
		itemId = "";

		afterId = "";
		this.maxItems = maxItems;
	}

	public PubSubItemsRequest(String node, int maxItems, String afterId) {
		if (node.startsWith("/home/ermp/ewp_pubsub/")) {
			nodeName = node;
		} else {
			nodeName = "/home/ermp/ewp_pubsub/" + node;
		}
		itemId = "";

		this.afterId = afterId;

		this.maxItems = maxItems;
	}

	public PubSubItemsRequest(String node, String itemId) {
		if (node.startsWith("/home/ermp/ewp_pubsub/")) {
			nodeName = node;
		} else {
			nodeName = "/home/ermp/ewp_pubsub/" + node;
		}
		this.itemId = itemId;
		this.afterId = "";
		// A lookup by item id fixes the page size at 1.
		this.maxItems = 1;
	}

	/**
	 * Not filled in by this class; public for code that handles the reply.
	 */
	public List items = new ArrayList();
	public String lastId;

	@Override
	public String getChildElementXML() {
		StringBuffer sBuilder = new StringBuffer();
		sBuilder.append("<pubsub xmlns='http://jabber.org/protocol/pubsub'> ");
		sBuilder.append("<items node='").append(this.nodeName).append("'> ");
		if (!Utils.isEmpty(this.itemId)) {
			sBuilder.append("<item id='").append(this.itemId).append("'/>");
		}
		sBuilder.append("</items>");
		// add paging info
		sBuilder.append("<set xmlns='http://jabber.org/protocol/rsm'>");
		// max is always written, so even a lookup by id sends max 1.
		sBuilder.append("<max>").append(maxItems).append("</max>");
		if (!Utils.isEmpty(afterId)) {
			sBuilder.append("<after>").append(afterId).append("</after>");
		}
		sBuilder.append("</set>");
		sBuilder.append("</pubsub> ");
		return sBuilder.toString();
	}
}
