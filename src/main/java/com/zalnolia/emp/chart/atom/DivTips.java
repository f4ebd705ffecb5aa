/*
 * Chart tips container whose layout is a scroll layout that wraps its content's width and has a
 * fixed row height of 30 default units converted to screen pixels. Its four paddings and its line
 * and row spacing come from EMPConfig's D margins and gaps.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.view.ViewGroup;

import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.ScrollLayout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

/**
 * 图表中Tips的容器
 *
 */
public class DivTips extends Div{

    public DivTips(Context context) {
        super(context);
    }

    @Override
    public Layout onBuildLayout() {
        EMPConfig empConfig = EMPConfig.newInstance();
        int tipRowHeight = Utils.defaultToScreen(30);
        ComplexLayout layout = new ScrollLayout(ViewGroup.LayoutParams.WRAP_CONTENT, tipRowHeight);
        // Horizontal margin feeds the left and right padding and vertical margin feeds the top and
        // bottom; vertical gap becomes line spacing and horizontal gap row spacing.
        layout.setStyleByName("padding-left", String.valueOf(empConfig.getHorizontalMarginOfD()));
        layout.setStyleByName("padding-top", String.valueOf(empConfig.getVerticalMarginOfD()));
        layout.setStyleByName("padding-right", String.valueOf(empConfig.getHorizontalMarginOfD()));
        layout.setStyleByName("padding-bottom", String.valueOf(empConfig.getVerticalMarginOfD()));
        layout.setStyleByName("line-spacing", String.valueOf(empConfig.getVerticalGapOfD()));
        layout.setStyleByName("row-spacing", String.valueOf(empConfig.getHorizontalGapOfD()));
        return layout;
    }
}
