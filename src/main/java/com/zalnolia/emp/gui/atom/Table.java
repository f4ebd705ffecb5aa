/*
 * Table container that places its children in one inner AbsoluteLayout and can wrap that layout in
 * a scroll view. The overridden add and remove methods redirect to the inner layout. init builds
 * the border style and the TableLayout. insertScrollView and removeScrollView only set a flag, and
 * initRealView applies that flag by moving the inner layout into or out of a scroll view.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.ScrollLayout;
import com.zalnolia.emp.dom.css.TableLayout;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.atomrela.GUIScrollView;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class Table extends LinearLayout implements
        GUIRealView, AdjustableProperty, GUIView {

    protected Element mElement = null;
    protected ScrollLayout mLayout = null;
    private BgStyle bgStyle = null;
    private GUIScrollView scrollView = null;
    private AbsoluteLayout absoluteLayout = null;
    private boolean scrollEnabled = false;

    public Table(Context context) {
        super(context);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setOrientation(LinearLayout.VERTICAL);
        this.bgStyle = new BgStyle();
        bgStyle.addDecorate(8160);
        absoluteLayout = new AbsoluteLayout(getContext());
        absoluteLayout.setBackgroundColor(Color.TRANSPARENT);
        // Children added later go into this layout through the overridden addView, not into the
        // LinearLayout itself.
        super.addView(absoluteLayout, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    }

    public void onBindElement(Element owner) {
    }

    @Override
    public void addView(View child) {
        this.absoluteLayout.addView(child);
    }

    @Override
    public void removeView(View child) {
        this.absoluteLayout.removeView(child);
    }

    @Override
    public void removeAllViews() {
        this.absoluteLayout.removeAllViews();
    }

    @Override
    public void init(Element owner) {
        mElement = owner;
        new PropertyBorder(bgStyle).checkBorderProperty(mElement);
        // initRealView with scrolling enabled reads mElement and mLayout, so init must run before
        // it.
        mLayout = new TableLayout(Utils.defaultToScreenPositive(ControlConfig.Table.DEF_WIDTH), Utils.defaultToScreenPositive(ControlConfig.Table.DEF_HEIGHT));
        mLayout.setStyle(bgStyle);
    }

    public Layout onBuildLayout() {
        return mLayout;
    }

    // 根据滚动标志放入或移出滚动容器

    @Override
    public void initRealView(Context context) {
        // The scroll view is built only when scrolling is enabled and none exists yet, and the
        // inner layout is moved into it. The minscrolllimit attribute must parse as an int;
        // otherwise Integer.parseInt throws NumberFormatException.
        if (this.scrollEnabled && scrollView == null) {
            scrollView = new GUIScrollView(getContext(), null);
            if (mElement.hasAttribute("minscrolllimit")) {
                int touchSlop = Integer.parseInt(mElement.getAttribute("minscrolllimit"));
                scrollView.setTouchSlop(touchSlop);
            }
            scrollView.setScrollLimit(mLayout.getScrollYLimit());
            scrollView.setBackgroundColor(Color.TRANSPARENT);
            super.removeView(absoluteLayout);
            scrollView.addView(absoluteLayout, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            super.addView(scrollView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // When scrolling is disabled, the inner layout is moved back and the scroll view is
        // dropped, so a later enable creates a fresh one.
        if (this.scrollEnabled == false && scrollView != null) {
            scrollView.removeView(absoluteLayout);
            super.removeView(scrollView);
            scrollView = null;
            super.addView(absoluteLayout, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    public void insertScrollView() {
        this.scrollEnabled = true;
        // The wrapping itself waits for the next initRealView; if a scroll view already exists,
        // only its limit is refreshed from the layout.
        if (scrollView != null && mLayout != null) {
            scrollView.setScrollLimit(mLayout.getScrollYLimit());
        }
    }

    public void removeScrollView() {
        // The scroll view stays in place until the next initRealView unwraps it.
        this.scrollEnabled = false;
    }

}
