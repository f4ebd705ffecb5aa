/*
 * Font layout for an InputCheckbox. Before each default-space measurement it sets the checkbox's
 * mShowText to null, then returns FontLayout's result unchanged.
 */
package com.zalnolia.emp;

import android.graphics.Rect;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.InputCheckbox;

public class InputCheckboxFontLayout extends FontLayout {
	final InputCheckbox checkbox;

	public InputCheckboxFontLayout(InputCheckbox checkbox, TextView aTextView,
			Style style, int txtWidth, int specMode) {
		// Uses the FontLayout constructor that takes no specSize.
		super(aTextView, style, txtWidth, specMode);
		this.checkbox = checkbox;
	}

	@Override
	public Rect getDefaultSpace(Rect maxSpace, Rect spaceRect) {
		checkbox.mShowText = null;
		return super.getDefaultSpace(maxSpace, spaceRect);
	}
}
