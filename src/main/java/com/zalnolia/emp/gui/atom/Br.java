/*
 * Line-break view that is disabled, unfocusable and transparent, so it takes no input and draws
 * nothing. Its size comes from a BrLayout with wrap-content width and the configured default
 * height converted by Utils.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.BrLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class Br extends View implements GUIView {

	public Br(Context context) {
		super(context);
		setEnabled(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setBackgroundColor(0x00);
	}

	@Override
	public void onBindElement(Element element) {
	}

	@Override
	public Layout onBuildLayout() {
		return new BrLayout(this, ViewGroup.LayoutParams.WRAP_CONTENT, Utils.defaultToScreenPositive(ControlConfig.Br.DEF_HEIGHT));
	}
}
