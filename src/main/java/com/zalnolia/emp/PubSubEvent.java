/*
 * Holds one pubsub event entry (node id, item id, title, summary, type, updated time, content) and
 * writes it back out as an event packet extension. Fields are plain strings reached through
 * getters and setters. toXML nests items, item and entry elements and escapes every value with
 * Smack's XML escaping, giving the same layout that PubSubEventProvider reads.
 */
package com.zalnolia.emp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * This is the extension for pubsub events
 */
public class PubSubEvent implements PacketExtension {
	private String itemId;

	/**
	 * Every field starts as an empty string, so a fresh event returns empty text from its getters
	 * rather than null.
	 */
	public PubSubEvent() {
		itemId = "";
		nodeId = "";
		title = "";
		summary = "";
		type = "";
		updated = "";
		content = "";
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	private String nodeId;
	private String title;
	private String summary;
	private String type;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String updated;
	private String content;

	@Override
	public String getElementName() {
		return "event";
	}

	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub#event";
	}

	@Override
	public String toXML() {
		// Element and attribute order here mirrors what parseExtension expects: node on items, id
		// on item, then the entry's text children.
		StringBuffer sBuilder = new StringBuffer();
		sBuilder.append("<event xmlns='http://jabber.org/protocol/pubsub#event'> ");
		sBuilder.append("<items node='").append(StringUtils.escapeForXML(this.getNodeId())).append("'> ");
		sBuilder.append("<item id='").append(StringUtils.escapeForXML(this.getItemId())).append("'> ");
		sBuilder.append("<entry> ");
		sBuilder.append("<title>").append(StringUtils.escapeForXML(this.getTitle())).append("</title> ");
		sBuilder.append("<summary>").append(StringUtils.escapeForXML(this.getSummary())).append("</summary> ");
		sBuilder.append("<type>").append(StringUtils.escapeForXML(this.getType())).append("</type> ");
		sBuilder.append("<updated>").append(StringUtils.escapeForXML(this.getUpdated())).append("</updated> ");
		sBuilder.append("<content>").append(StringUtils.escapeForXML(this.getContent())).append("</content> ");
		sBuilder.append("</entry>");
		sBuilder.append("</item>");
		sBuilder.append("</items>");
		sBuilder.append("</event>");
		return sBuilder.toString();
	}
}
