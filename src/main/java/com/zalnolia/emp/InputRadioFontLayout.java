/*
 * Font layout for an InputRadio. Before each default-space measurement it sets the radio's
 * mShowText to null, then defers to FontLayout.
 */
package com.zalnolia.emp;

import android.graphics.Rect;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.InputRadio;

public class InputRadioFontLayout extends FontLayout {
	final InputRadio radio;

	public InputRadioFontLayout(InputRadio radio, TextView aTextView, Style style, int txtWidth, int specMode) {
		// Uses the FontLayout constructor that takes no specSize.
		super(aTextView, style, txtWidth, specMode);
		this.radio = radio;
	}
	@Override
	public Rect getDefaultSpace(Rect maxSpace, Rect spaceRect) {
		radio.mShowText = null;
		return super.getDefaultSpace(maxSpace, spaceRect);
	}
}
