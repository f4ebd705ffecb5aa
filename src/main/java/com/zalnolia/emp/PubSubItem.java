package com.zalnolia.emp;

/**
 * One item of a pubsub node as read from an items reply (an Atom entry).
 */
public class PubSubItem {
	public String itemId;
	public String nodeId;
	public String title;
	public String summary;
	public String type;
	public String content;
	public String published;
	public String updated;
	/** display date: updated, else published */
	public String time;
}
