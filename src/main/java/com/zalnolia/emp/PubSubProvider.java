/*
 * Parses an XMPP pubsub IQ payload with a pull parser, reading events until the closing pubsub
 * tag. A subscriptions element creates a PubSubSubscriptionsIQ that collects subscribed nodes. A
 * subscription element seen without one marks a subscribe reply. An items element creates a
 * PubSubItemsRequest that gathers item elements and paging values. At the pubsub end tag the IQ is
 * chosen, and it falls back to an unsubscribe PubSubSubscribeIQ when none of these elements
 * appeared.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PubSubProvider implements IQProvider {
	/* (non-Javadoc)
	 * @see org.jivesoftware.smack.provider.IQProvider#parseIQ(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PubSubSubscriptionsIQ subscriptionsIQ = null;
		PubSubSubscribeIQ subscribeIQ = null;
		PubSubItemsRequest itemsRequest = null;
		PubSubItem pubSubItem = null;
		IQ iq = null;

		while (true) {
			int event = parser.next();

			if (event == XmlPullParser.START_TAG) {
				if ("subscriptions".equals(parser.getName())) { // 查询订阅关系
					Utils.printLog("XMPP","^^^订阅关系^^^^");
					subscriptionsIQ = new PubSubSubscriptionsIQ();
					iq = subscriptionsIQ;
				} else if ("subscription".equals(parser.getName())) { // 订阅关系
					// iq is set only by a subscriptions element, so a subscription inside such a
					// list is an entry, while a lone one means a subscribe reply.
					if (null != iq) {
						// 设置参数
						String node = "";
						String subscription = "";
		
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("node".equals(parser.getAttributeName(i))) {
								node = parser.getAttributeValue(i);
							} else if ("subscription".equals(parser.getAttributeName(i))) {
								subscription = parser.getAttributeValue(i);
							} else if ("jid".equals(parser.getAttributeName(i))) {
								// jid 不使用
							}
						}
		
						// Only "subscribed" entries are kept, with the home prefix removed: node
						// /home/ermp/ewp_pubsub/news gives key news.
						if (!Utils.isEmpty(node)&&!Utils.isEmpty(subscription) && "subscribed".equals(subscription)) {
							NodeAttributes nodeAttributes = new NodeAttributes();
							nodeAttributes.key = node.replace("/home/ermp/ewp_pubsub/", "");
							subscriptionsIQ.subscriptions.add(nodeAttributes);
						}
					} else {
						// 订阅
						Utils.printLog("XMPP","^^^订阅节点^^^^");
						subscribeIQ = new PubSubSubscribeIQ(true);
					}
				} else if ("items".equals(parser.getName())) {
					// 获取内容
					Utils.printLog("XMPP","^^^获取发布项^^^^");
					itemsRequest = new PubSubItemsRequest();
				} else if ("item".equals(parser.getName())) {
					// 解析内容
					pubSubItem = new PubSubItem();
					// The child elements below (type, content, title, summary, published, updated)
					// write into the most recent item, so they need an item element opened before
					// them.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("id".equals(parser.getAttributeName(i))) {
							pubSubItem.itemId = parser.getAttributeValue(i);
						}
					}
				} else if ("type".equals(parser.getName())) {
					//类型
					pubSubItem.type = parser.nextText();
				} else if ("content".equals(parser.getName())) {
					//内容
					pubSubItem.content = parser.nextText();
					// Each single quote is doubled, as in SQL string literals: it's becomes it''s.
					pubSubItem.content = pubSubItem.content.replace("'", "''");
				} else if ("title".equals(parser.getName())) {
					// title
					pubSubItem.title = parser.nextText();
				}  else if ("summary".equals(parser.getName())) {
					// summary
					pubSubItem.summary = parser.nextText();
				} else if ("published".equals(parser.getName())) {
					// published
					pubSubItem.published = parser.nextText();
				} else if ("updated".equals(parser.getName())) {
					// updated
					pubSubItem.updated = parser.nextText();
				} else if("last".equals(parser.getName())) {
					// last and count fill the paging values of the items request, so they need an
					// items element before them; last goes to afterId and count to lastId.
					itemsRequest.afterId = parser.nextText();
				} else if ("count".equals(parser.getName())) {
					itemsRequest.lastId = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					if (null != pubSubItem) {
						//设置显示时间
						if (!Utils.isEmpty(pubSubItem.updated)) {
							pubSubItem.time = pubSubItem.updated;
						} else {
							pubSubItem.time =pubSubItem.published;
						}
						// Items are added on their end tag, after all their child fields have been
						// read; this requires an enclosing items element.
						itemsRequest.items.add(pubSubItem);
					}
				} else if ("pubsub".equals(parser.getName())) {
					// An IQ from a subscriptions element is kept. Otherwise a subscribe reply wins
					// over an items request, and an empty pubsub gives PubSubSubscribeIQ(false).
					if (null == iq) {
						if (subscribeIQ != null) {
							iq = subscribeIQ;
						} else if (itemsRequest != null){
							iq = itemsRequest;
						} else {
							iq = new PubSubSubscribeIQ(false);
						}
					}
					break;
				}
			}
		}

		return iq;
	}
}
