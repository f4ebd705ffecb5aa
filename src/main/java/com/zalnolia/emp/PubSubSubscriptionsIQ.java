/*
 * An IQ that asks the pubsub service for its subscriptions; PubSubProvider fills the public list
 * with one NodeAttributes per subscribed node it parses.
 */
package com.zalnolia.emp;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class PubSubSubscriptionsIQ extends IQ {
	public List subscriptions = new ArrayList();
	@Override
	public String getChildElementXML() {
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("<pubsub xmlns='http://jabber.org/protocol/pubsub'> ");
		stringBuffer.append("<subscriptions/> ");
		stringBuffer.append("</pubsub> ");

		return stringBuffer.toString();
	}
}
