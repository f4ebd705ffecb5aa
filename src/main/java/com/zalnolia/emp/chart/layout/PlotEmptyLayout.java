/*
 * A layout that takes up no space of its own: its default space is an empty rectangle, and its two
 * adjust hooks do nothing. Sizing is left to the plot view, which is resized from the repository's
 * rectangle when a style is applied.
 */
package com.zalnolia.emp.chart.layout;

import android.graphics.Rect;
import android.view.View;

import com.zalnolia.emp.chart.chartrela.PlotElement;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.css.Layout;

import org.w3c.dom.Element;

public class PlotEmptyLayout extends Layout {

    @Override
    public Rect getDefaultSpace(Rect parent, Rect space) {
        return new Rect();
    }

    @Override
    public void adjustSpace(Rect space, Rect baseRect) {
    }

    @Override
    public void adjustPosition(Rect element_space, Rect parent_space, Rect space) {
    }

    @Override
    public void onApplyStyle(Element e, View v, BaleRepository bale) {
        // Null views and views that are not a PlotElement are ignored.
        if (v == null || !(v instanceof PlotElement)) {
            return;
        }
        // The rectangle fetched with a null key is the one passed to adjustSize; if none is
        // returned, nothing is resized.
        Rect parentSpace = bale.getRect(null);
        if (parentSpace != null) {
            PlotElement plot = (PlotElement) v;
            plot.adjustSize(parentSpace);
        }
    }

}
