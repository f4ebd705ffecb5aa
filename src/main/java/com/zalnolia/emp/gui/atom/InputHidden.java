package com.zalnolia.emp.gui.atom;

import android.content.Context;

import org.w3c.dom.Element;

/**
 * Hidden form field: takes no place on the page; the form sends its value attribute.
 */
public class InputHidden extends BasicView {

	public InputHidden(Context context) {
		super(context);
	}

	@Override
	public void init(Element element) {
		super.init(element);
		element.setAttribute("hide", "true");
	}
}
