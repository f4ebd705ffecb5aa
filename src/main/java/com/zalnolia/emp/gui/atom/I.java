/*
 * Label variant that casts the parent's built layout to FontLayout and forces its font style to
 * always italic.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;

public class I extends Label {
	public I(Context context) {
		super(context);
	}

	@Override
	public Layout onBuildLayout() {
		FontLayout layout = (FontLayout) super.onBuildLayout();
		layout.getFontStyle().setAlwaysItalic(true);
		return layout;
	}
}
