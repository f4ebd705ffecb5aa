/*
 * Puts a group of elements in one shared slot. The first element keeps a snapshot of the used
 * space before it is placed and takes its new-line flag from the previous sibling. Later elements
 * are placed against a copy of that snapshot and share the first element's flag. As a result they
 * land where the first element did, not after it.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.dom.BaleRepository;

import java.util.List;

import org.w3c.dom.Element;

public class SwitchLayout extends ComplexLayout {

	protected Rect mUsedSpace = null;
	protected List mElements = null;

	public SwitchLayout(List elements, int defaultWidth, int defaultHeight) {
		super(defaultWidth, defaultHeight);
		mElements = elements;
		mUsedSpace = new Rect();
	}

	public void adjustPosition(Rect currentLayoutSpace, Rect parentLayoutSpace, Rect usedSpace) {
		int index = mElements.indexOf(mElement);
		if (index == 0) {
			mUsedSpace.set(usedSpace);
			Element lastElement = ElementNavigator.previousElement(mElement);
			//通过前一个元素取当前空间的换行标识
			if(lastElement!=null){
				mIsNextControlNewLine =((Layout)lastElement
						.getUserData("user_data_style")).mIsNextControlNewLine;
			}

		} else {
			// A fresh copy is used, so placing later elements never grows the caller's used space
			// or the snapshot.
			usedSpace = new Rect(mUsedSpace);
			mIsNextControlNewLine = ((Layout)((Element)mElements.get(0))
					.getUserData("user_data_style")).mIsNextControlNewLine;
		}
		super.adjustPosition(currentLayoutSpace, parentLayoutSpace, usedSpace);
	}

	public Rect getUsedSpace() {
		return new Rect(mUsedSpace);
	}

	public void onApplyStyle(Element element, View view, BaleRepository baleRepository) {
		// The null-key rect is read before super runs and baled back afterwards, so the stored
		// rect is the one from before super's handling.
		Rect template = baleRepository.getRect(null);
		super.onApplyStyle(element, view, baleRepository);
		baleStyle(template);
	}

	protected void onSetStyle(String styleName) {
		List lst = mElements;
		int size = lst.size();
		Rect rt = getDisplaySpace();
		if (rt != null) {
			for (int i = 0; i < size; i++) {
				Element element = (Element) mElements.get(i);
				View view = (View) element.getUserData("user_data_view");
				//修改元素位置
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
				// All views are stacked at the same origin; only their position changes, not their
				// size.
				lp.x = rt.left;
				lp.y = rt.top;
				if (styleName.equals("bottom")) {
					view.bringToFront();
				}
				view.requestLayout();
			}
		}
	}
}
