/*
 * Lays out a whole element tree from a root element, collects the elements queued for drawing, and
 * hands them to the GUI factory in onFinished. The root is the one given to buildLayout, or else
 * the document's root element on the first compose. The static inRender flag is raised by compose
 * and lowered by onFinished, so isRendering reports whether any instance is between those two
 * calls.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ElementDrawCompose extends Compose {

	private static boolean inRender = false;

	private Element root = null;

	private boolean showButton = false;

	protected List elements = new ArrayList();

	public ElementDrawCompose(EMPRender er) {
		super(er);
	}

	public void setShowButton(boolean showButton) {
		this.showButton = showButton;
	}

	@Override
	public void onFinished() {
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			guiFactory.onDrawElement(new GUIElement(element), fullRedraw);
		}
		inRender = false;
		elements.clear();
	}

	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}

	@Override
	public String compose(Document document) {
		// A "body" root is laid out from empty rects; any other root reuses the parent and used
		// space kept in its style.
		if (root == null) {
			root = this.document.getRootElement();
		}
		inRender = true;
		if ("body".equals(root.getNodeName())) {
			layoutElement(root, new Rect(), new Rect());
		} else {
			Layout layout = (Layout) root.getUserData("user_data_style");
			layoutElement(root, layout.getParentSpace(), layout.getUsedSpace());
		}
		return null;
	}

	@Override
	public void applyAttributes(Element element, GUIView out, Layout layout) {

	}

	@Override
	protected void drawElement(Layout layout, Element element) {
		// An element queued twice is kept once, at the position of its first queueing.
		if (!elements.contains(element)) {
			elements.add(element);
		}
	}

	/**
	 * 这里的Element队列只做完整渲染队列
	 */
	@Override
	protected void drawElement(Layout layout, Element element, boolean hasChild) {
		if (!elements.contains(element)) {
			elements.add(element);
		}
	}

	public void buildLayout(Element element) {
		root = element;
	}

	public static boolean isRendering() {
		return inRender;
	}
}
