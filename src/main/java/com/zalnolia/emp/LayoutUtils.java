/*
 * Walks an element's DOM subtree and zooms or re-lays out each child that has a Layout attached as
 * user data under "user_data_style". The walk descends only through children that have such a
 * Layout, so an element without one hides its whole subtree.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.css.Layout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutUtils {

	public static void zoomChildLayouts(Element element, float widthScale, float heightScale) {
        NodeList nodes = element.getChildNodes();
        int len = nodes.getLength();
        // More than one child always gets visited. A single child is visited only if
        // ElementNavigator.isSingleElement accepts the list.
        if (len > 1 || ElementNavigator.isSingleElement(nodes)) {
            for (int i = 0; i < len; i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    Layout l = (Layout) e.getUserData("user_data_style");
                    if (l != null) {
                    	// The parent is zoomed before its children, so the recursion runs
                    	// top-down.
                    	l.zoom(widthScale, heightScale, false);
                    	zoomChildLayouts(e, widthScale, heightScale);
                    }
                }
            }
        }
    }
	
	public static void requestChildLayouts(Element element) {
		NodeList nodes = element.getChildNodes();
		int len = nodes.getLength();
		if (len > 1 || ElementNavigator.isSingleElement(nodes)) {
			for (int i = 0; i < len; i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) node;
					Layout l = (Layout) e.getUserData("user_data_style");
					if (l != null) {
						l.requestLayout();
						requestChildLayouts(e);
					}
				}
			}
		}
	}
}
