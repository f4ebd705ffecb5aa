/*
 * Lays out a RichText like its parent FontLayout, then passes the parent's default space to the
 * RichText's formatText, whose returned Rect becomes the result.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;

import com.zalnolia.emp.gui.atom.RichText;

public class FormatLayout extends FontLayout {
    private RichText richText = null;

    public FormatLayout(RichText richText, Style style) {
        super(richText, style);
        this.richText = richText;
    }

    @Override
    public Rect getDefaultSpace(Rect contentSpace, Rect preferSpace) {
        Rect rect = super.getDefaultSpace(contentSpace, preferSpace);
        rect = this.richText.formatText(rect);
        return rect;

    }
}
