/*
 * Font layout for a Label. Before each default-space measurement it sets the label's mShowText to
 * null, then defers to FontLayout.
 */
package com.zalnolia.emp;

import android.graphics.Rect;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.Label;

public class LabelFontLayout extends FontLayout {
	final Label label;

	public LabelFontLayout(Label aLabel, TextView aTextView, Style style, int txtWidth, int specMode) {
		super(aTextView, style, txtWidth, specMode);
		label = aLabel;
	}

	@Override
	public Rect getDefaultSpace(Rect maxSpace, Rect spaceRect) {
		label.mShowText = null;
		return super.getDefaultSpace(maxSpace, spaceRect);
	}
}
