/*
 * Forces bold text by taking the Label's built layout, which must be a FontLayout for the cast to
 * succeed, and marking its font style always bold.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;

public class B extends Label {
    public B(Context context) {
        super(context);
    }

    @Override
    public Layout onBuildLayout() {
        FontLayout layout = (FontLayout) super.onBuildLayout();
        layout.getFontStyle().setAlwaysBold(true);
        return layout;
    }
}
