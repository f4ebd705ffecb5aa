/*
 * Layout for a form element that always positions it as a block.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.gui.atom.Form;

public class FormLayout extends ComplexLayout {

	final Form form;

	public FormLayout(Form form, int width, int height) {
		super(width, height);
		this.form = form;
	}

	@Override
	public void adjustPosition(Rect viewRect, Rect parentRect, Rect remainRect) {
		adjustBlockPosition(viewRect, parentRect, remainRect);
	}

}
