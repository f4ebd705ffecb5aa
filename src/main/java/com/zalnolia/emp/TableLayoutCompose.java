/*
 * Positions the cells of the table element given to buildLayout. layoutChildren uses the table's
 * own display space as the parent space, places each element child with adjustCoordinate while a
 * shared usedSpace records what the cells take, lets the TableLayout refresh its space from that,
 * and then bales the table's style. Cells are queued for drawing as they are placed, so they are
 * queued before the table itself.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.TableLayout;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableLayoutCompose extends Compose {

	public TableLayoutCompose(EMPRender er) {
		super(er);
	}

	private Element element = null;

	public void buildLayout(Element element) {
		this.element = element;
	}

	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}

	@Override
	public String compose(Document document) {
		if (element != null) {
			layoutChildren(element);
		}
		return null;
	}

	/**
     * 计算TableLayout下面单元格的坐标。
     */
    private final void layoutChildren(final Element parent) {

        final Layout layout = (Layout) parent.getUserData("user_data_style");

        if (layout != null) {

            final Rect parentSpace = layout.getDisplaySpace();

            NodeList children = parent.getChildNodes();
            int childCount = children.getLength();
            // The cell pass runs only when there is more than one child node or
            // ElementNavigator.isSingleElement accepts the list; otherwise only the table's own
            // style and draw happen.
            if (childCount > 1 || ElementNavigator.isSingleElement(children)) {

            	// The element's style must be a TableLayout here, or the cast fails.
            	final TableLayout tablel = (TableLayout) layout;
            	
                Rect usedSpace = new Rect();
                for (int i = 0; i < childCount; i++) {
                	Node node = children.item(i);
                	if(node.getNodeType() == Node.ELEMENT_NODE) {
                		layoutChild((Element) node, parentSpace, usedSpace);
                	}
                }
                tablel.refreshSpace(parentSpace, usedSpace);
            }

            layout.baleStyle(parentSpace);

            drawElement(layout, parent);
        }
    }

    /**
     * 计算一个子td单元格，相对于父结点的坐标。
     */
    private final void layoutChild(final Element child, Rect parentSpace, Rect usedSpace) {       

        final Layout layout = (Layout) child.getUserData("user_data_style");
        if (layout != null) {

        	final Rect currentSpace = layout.getDisplaySpace();

        	layout.adjustCoordinate(currentSpace, parentSpace, usedSpace);

		    // 绘制子结点
		    drawElement(layout, child);
        } // if
    }
	
}
