package com.zalnolia.emp.gui;

import org.w3c.dom.Element;

import com.zalnolia.emp.dom.css.Layout;

/**
 * A page widget: bound to its element and giving the layout that places it.
 */
public interface GUIView {

	public void onBindElement(Element element);

	public Layout onBuildLayout();
}
