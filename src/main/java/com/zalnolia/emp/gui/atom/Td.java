/*
 * A table cell view that stores its style in a TdLayout. init fills that style with default
 * padding and spacing, applies border attributes, and resolves horizontal and vertical alignment
 * from the element, its parent, or fixed defaults. The resolved alignment is also written back
 * onto the element. onBuildLayout returns the same TdLayout that init filled, so init has to run
 * first for the style to be present.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.TdLayout;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.tool.ControlConfig;

import org.w3c.dom.Element;

public class Td extends AbsoluteLayout implements AdjustableProperty, GUIView {

	/**
	 * Created in the constructor and never replaced, so every onBuildLayout call returns this one
	 * instance.
	 */
	protected TdLayout mTdLayout = null;

	public Td(Context context) {
		super(context);
		mTdLayout = new TdLayout();
	}

	public void init(Element e) {
		BgStyle styleTd = new BgStyle();
		mTdLayout.setStyle(styleTd);
		mTdLayout.setStyleByName("padding-left", String.valueOf(ControlConfig.Td.DEF_PADDING_LEFT));
		mTdLayout.setStyleByName("padding-top", String.valueOf(ControlConfig.Td.DEF_PADDING_TOP));
		mTdLayout.setStyleByName("padding-right", String.valueOf(ControlConfig.Td.DEF_PADDING_RIGHT));
		mTdLayout.setStyleByName("padding-bottom", String.valueOf(ControlConfig.Td.DEF_PADDING_BOTTOM));
		mTdLayout.setStyleByName("line-spacing", String.valueOf(ControlConfig.Td.DEF_LINESPACING));
		mTdLayout.setStyleByName("row-spacing", String.valueOf(ControlConfig.Td.DEF_ROWSPACING));
		// The border is applied to styleTd, which is already attached to mTdLayout, so its border
		// settings reach the layout without a second setStyle.
		PropertyBorder borderProperty = new PropertyBorder(styleTd);
		borderProperty.checkTdBorderProperty(e);
		// The parent is consulted only when the cell has no align of its own.
		Element parent = (Element) e.getParentNode();
		if (e.hasAttribute("align")) {
			mTdLayout.getAlignStyle().setStyleByName("emp_align", e.getAttribute("align"));
		} else if (parent.hasAttribute("align")) {
			// Copying the inherited or default value onto the element leaves later readers of this
			// DOM node with an explicit align.
			e.setAttribute("align", parent.getAttribute("align"));
			mTdLayout.getAlignStyle().setStyleByName("emp_align",  parent.getAttribute("align"));
		} else {
			e.setAttribute("align", "left");
			mTdLayout.getAlignStyle().setStyleByName("emp_align",  "left");
		}
		// Unlike align, valign is not inherited from the parent row; a missing value becomes
		// middle.
		if (e.hasAttribute("valign")) {
			mTdLayout.getAlignStyle().setStyleByName("emp_valign", e.getAttribute("valign"));
		} else {
			e.setAttribute("valign", "middle");
			mTdLayout.getAlignStyle().setStyleByName("emp_valign",  "middle"); 
		}
	}

	@Override
	public void onBindElement(Element element) {
	}

	@Override
	public Layout onBuildLayout() { 
		return mTdLayout; 
	} 
}
