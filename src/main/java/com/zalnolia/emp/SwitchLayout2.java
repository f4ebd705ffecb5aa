/*
 * Linear layout that, when its bound element contains a switch-type input, stops ancestor views
 * from intercepting a touch gesture from press until release, so the gesture keeps reaching this
 * layout's children.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SwitchLayout2 extends LinearLayout implements AdjustableProperty, GUIView {
	private boolean switchEnabled;

	@Override
	public void onBindElement(Element element) {
	}

	@Override
	public Layout onBuildLayout() {
		return new ComplexLayout(-3, -3);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Requesting no interception on ACTION_DOWN passes up the parent chain for the rest of the
		// gesture, and ACTION_UP lifts it again; moves need nothing because the flag is already
		// set. The layout's own interception result is left to the superclass.
		if (switchEnabled) {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent == null) {
				return super.onInterceptTouchEvent(ev);
			}
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {// 按下
				parent.requestDisallowInterceptTouchEvent(true);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {// 抬起
				parent.requestDisallowInterceptTouchEvent(false);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// 移动

			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	
	@Override
	public void init(Element element) {
		NodeList nodeList = element.getElementsByTagName("input");
		if (nodeList.getLength() > 0) {
			Element childElement = (Element) nodeList.item(0);
			if (childElement.hasAttribute("type")) {
				if ("switch".equals(childElement.getAttribute("type"))) {
					switchEnabled = true;
				}
			}
		}
	}

	public SwitchLayout2(Context context) {
		super(context);
	}

}
