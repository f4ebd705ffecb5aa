/*
 * Builds the pubsub child element of an XMPP IQ that either subscribes a jid to a node, with a
 * data form asking for delivery, or unsubscribes it. The three-argument constructor adds the
 * server's home path to the node unless it is already there. The one-argument form leaves node and
 * jid empty, as PubSubProvider uses it for parsed replies.
 */
package com.zalnolia.emp;

import org.jivesoftware.smack.packet.IQ;

public class PubSubSubscribeIQ extends IQ{
	private String node = "";
	private String jid = "";
	public boolean subscribe = true;
	
	public PubSubSubscribeIQ(String node, String jid, boolean subscribe) {
		String HOME = "/home/ermp/ewp_pubsub/";
		// news becomes /home/ermp/ewp_pubsub/news, while a node already starting with the home
		// path is kept as given.
		this.node = node.startsWith(HOME) ? node : HOME+node;
		this.jid = jid;
		this.subscribe = subscribe;
	}
	
	public PubSubSubscribeIQ(boolean subscribe) {
		this.subscribe = subscribe;
	}
	
	/* (non-Javadoc)
	 * @see org.jivesoftware.smack.packet.IQ#getChildElementXML()
	 */
	@Override
	public String getChildElementXML() {
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("<pubsub xmlns='http://jabber.org/protocol/pubsub'> ");
		
		// The flag selects the element: subscribe carries an options form with pubsub#deliver set
		// to 1, and unsubscribe carries only node and jid.
		if (subscribe) {
			stringBuffer.append("<subscribe ");
			stringBuffer.append("node = '").append(node).append("' ");
			stringBuffer.append("jid = '").append(jid).append("' /> ");
			
			stringBuffer.append("<options> <x xmlns='jabber:x:data' type='submit'> ");
			stringBuffer.append("<field var='FORM_TYPE' type='hidden'>  <value>http://jabber.org/protocol/pubsub#subscribe_options</value> </field> ");
			stringBuffer.append("<field var='pubsub#deliver'><value>").append("1").append("</value></field> ");
			stringBuffer.append("</x> </options> ");
		} else {
			stringBuffer.append("<unsubscribe ");
			stringBuffer.append("node='").append(node).append("' ");
			stringBuffer.append("jid='").append(jid).append("' /> ");
		}
		
		stringBuffer.append("</pubsub>");
		
		return stringBuffer.toString();
	}
}
