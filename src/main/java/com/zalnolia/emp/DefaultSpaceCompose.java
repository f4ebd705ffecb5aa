/*
 * Re-lays out one target element, set with setTarget, and its subtree, starting from the parent
 * and used space kept in the target's style. layoutElement2 walks the element children, sizes each
 * container from its default space or from its current display space, and queues each laid-out
 * element into the inherited elements list through drawElement. onFinished hands that list to the
 * GUI factory, but only while no ElementDrawCompose render is in progress.
 */
package com.zalnolia.emp;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.RowLayout;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.render.EMPRender;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultSpaceCompose extends ElementDrawCompose {

	private Element target = null;

	private boolean useDefaultSpace = true;

	public DefaultSpaceCompose(EMPRender er) {
		super(er);
	}

	@Override
	public void onFinished() {
		// While ElementDrawCompose is rendering, nothing is drawn and the list is not cleared, so
		// queued elements wait for a later onFinished.
		if (!isRendering()) {
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				guiFactory.onDrawElement(new GUIElement(element));
			}
			elements.clear();
		}
	}

	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}

	@Override
	public String compose(Document document) {
		if (target != null) {
			Layout layout = (Layout) target.getUserData("user_data_style");
			if (layout != null) {
				Rect parentSpace = layout.getParentSpace();
				Rect usedSpace = layout.getUsedSpace();
				layoutElement2(target, parentSpace, usedSpace);
			}
		}
		return null;
	}

	public void setTarget(Element target) {
		this.target = target;
	}

	public final void layoutElement2(Element element, Rect parentSpace,
			Rect usedSpace) {

		// An element without a style is skipped together with its whole subtree.
		Layout layout2 = (Layout) element.getUserData("user_data_style");
		if (layout2 == null) {
			return;
		}

		Rect displaySpace2 = null;
		if (useDefaultSpace)
			displaySpace2 = layout2.getDefaultSpace(parentSpace, usedSpace);
		else
			displaySpace2 = layout2.getDisplaySpace();
		boolean hasChild = false;
		NodeList children = element.getChildNodes();
		int childCount = children.getLength();

		Rect childSpace = new Rect();
		Rect childrenUsedSpace = new Rect();
		ArrayList floatChildren = new ArrayList();
		// childSpace is reused for every child and unioned after each call, so childrenUsedSpace
		// ends as the bounding box of the normal children; floating children are set aside in
		// floatChildren.
		for (int i = 0; i < childCount; i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				hasChild = true;
				layoutElementDeferred((Element) node, displaySpace2, childSpace,
						floatChildren);

				childrenUsedSpace.union(childSpace);
			}
		}
		Rect floatSpace = new Rect();
		// Floating children are laid out only after all normal children, against the parent's
		// display space and a shared floatSpace, so they never add to childrenUsedSpace.
		for (Iterator iterator2 = floatChildren.iterator(); iterator2.hasNext(); layoutElement(
				(Element) iterator2.next(), displaySpace2, floatSpace))
			;
		floatChildren.clear();
		if (useDefaultSpace) {
			if (hasChild)
				layout2.adjustSpace(displaySpace2, childrenUsedSpace);
			else if (((View) element.getUserData("user_data_view")) instanceof ViewGroup) {
				// A childless ViewGroup is shrunk to an empty content rect, except a RowLayout
				// whose fixDefaultHeight returns true.
				if (!(layout2 instanceof RowLayout)
						|| ((layout2 instanceof RowLayout) && !((RowLayout) layout2)
								.fixDefaultHeight()))
					layout2.adjustSpace(displaySpace2, new Rect());
			}
		}

		Rect usedSpace2 = layout2.getDisplaySpace();
		Rect displaySpace = usedSpace2;
		// displaySpace and usedSpace2 are the same Rect: the computed size is moved to the
		// element's current display position, coordinates are applied, and the result is copied
		// back into that Rect.
		displaySpace2.offsetTo(displaySpace.left, displaySpace.top);
		layout2
				.applyCoordinate(displaySpace2, layout2.getParentSpace(), null);
		usedSpace2.set(displaySpace2);
		layout2.baleStyle(displaySpace2);
		layout2.reAdjustStyleAndProperty(element);

		layout2.clearEffect(8);
		drawElement(layout2, element);
	}

	public void setUseDefaultSpace(boolean ignoreStyleSpace) {
		this.useDefaultSpace = ignoreStyleSpace;
	}

}
