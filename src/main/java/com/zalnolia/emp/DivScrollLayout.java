/*
 * Scroll layout for a div that is positioned as a block by default. Setting its inline-block style
 * to "inline" turns the div's intercepting flag on, after which the scroll layout's own
 * positioning is used.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.ScrollLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.Div;

public class DivScrollLayout extends ScrollLayout {
	final Div owner;
	
	public DivScrollLayout(Div owner, int screenWidth, int contentWidth) {
		super(screenWidth, contentWidth);
		this.owner = owner;
	}
	
	@Override
	public void adjustPosition(Rect viewRect, Rect parentRect, Rect remainRect) {
		if (!Div.getIntercepting(owner)) {
			adjustBlockPosition(viewRect, parentRect, remainRect);
		} else {
			super.adjustPosition(viewRect, parentRect, remainRect);
		}
	}

	@Override
	public Style setStyleByName(String name, String value) {
		Style style = super.setStyleByName(name, value);
		if (null != style) {
			return style;
		}
		// Reached only when the parent class did not handle the style. Any inline-block value sets
		// effect 1, but only "inline" turns intercepting on.
		if (name.equals("inline-block")) {
			if (value.equals("inline")) {
				Div.setIntercepting(owner, true);
			}
			setEffect(1);
			return this;
		}
		return null;
	}
}
