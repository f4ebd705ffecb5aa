/*
 * Static DOM helpers. They step through siblings while skipping non-element nodes, and one
 * recursive pass records ids and tags each element with its tree position.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementNavigator {
	public static Element previousElement(Node node) {
		Node previous = node.getPreviousSibling();
		return previous == null ? null : (previous.getNodeType() == 1 ? (Element)previous : previousElement(previous));
	}

	/**
	 * Records the element's id if it is not yet indexed; a duplicate keeps the first element and,
	 * only in development mode, raises an error alert. Each element child then gets a 1-based
	 * position counted among element siblings, stored as user data before recursing. For example,
	 * the third element child under position 2 gets 2_3. The starting element itself gets no
	 * position.
	 */
	public static void indexElements(EMPRender render, Element element, ElementPosition position) {
		int elementCount = 0;
		String id = element.getAttribute("id");
		ElementPosition childPosition;
		if(!Utils.isEmpty(id)) {
			if(render.getEMPDocument().getElementFinder().getIdIndex().containsKey(id)) {
				if(EMPConfig.newInstance().isDevelopmentMode()) {
					String message = "id\u4e0d\u552f\u4e00\uff1a" + id;
					render.errorAlert(message);
				}
			} else {
				render.getEMPDocument().getElementFinder().getIdIndex().put(id, element);
			}
		}

		NodeList children = element.getChildNodes();
		for(int count = children.getLength(), i = 0; i < count; ++i) {
			Node child = children.item(i);
			if(child.getNodeType() == 1) {
				++elementCount;
				childPosition = new ElementPosition(position, elementCount);
				child.setUserData("user_data_element_index", childPosition, null);
				indexElements(render, (Element)child, childPosition);
			}
		}

	}

	/**
	 * True only for a non-null list holding exactly one node, and only when that node is an
	 * element.
	 */
	public static boolean isSingleElement(NodeList list) {
		return list != null && list.getLength() == 1 && list.item(0).getNodeType() == 1;
	}

	public static Element nextElement(Node node) {
		Node next = node.getNextSibling();
		return next == null ? null : (next.getNodeType() == 1 ? (Element)next : nextElement(next));
	}
}
