/*
 * Places a line break inside row layout. It walks back over preceding elements that are hidden,
 * empty or floating to find the element the break follows. It then either closes the current row
 * at its right edge or opens a new row block registered with the parent layout. Either way, the
 * next control is flagged to start on a new line.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.css.EmptyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.RowLayout;
import com.zalnolia.emp.gui.atom.Br;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class BrLayout extends RowLayout {
	final Br owner;

	public BrLayout(Br owner, int width, int height) {
		super(width, height);
		this.owner = owner;
	}

	@Override
	public void adjustPosition(Rect viewRect, Rect parentRect, Rect remainRect) {
		Element previousElement = ElementNavigator.previousElement(mElement);
		Layout layout = null;
		if (null != previousElement) {
			layout = (Layout) previousElement.getUserData("user_data_style");
			// Skips previous elements whose layout has visibility 8, is an EmptyLayout or floats.
			// An element with no style layout ends the search.
			while (null != previousElement
					&& null != layout
					&& (8 == layout.getVisibility()
							|| layout instanceof EmptyLayout || layout
								.isFloatView())) {
				previousElement = ElementNavigator
						.previousElement(previousElement);
				if (null != previousElement) {
					layout = (Layout) previousElement.getUserData("user_data_style");
				}
			}
		}
		boolean isNewLine = false;
		if (null != previousElement) {
			String tagName = previousElement.getNodeName();
			// A br, table or form before this already ended a line, and so does a div unless its
			// inline-block style is "inline".
			if (tagName.equals("br") || tagName.equals("table")
					|| tagName.equals("form")) {
				isNewLine = true;
			} else if (tagName.equals("div") && null != layout) {
				isNewLine = !"inline".equals(layout.getStyleByName("inline-block"));
			}
		}
		// Inline case: the break becomes a zero-width rect at the row's right end, and the
		// remaining area shrinks to it.
		if (null != previousElement && !isNewLine) {
			viewRect.left = remainRect.right;
			viewRect.right = viewRect.left;
			viewRect.top = remainRect.top;
			viewRect.bottom = remainRect.bottom;
			remainRect.set(viewRect);
			mIsNextControlNewLine = true;
		} else {
			ArrayList children = null;
			Rect latestRect = null;
			if (null == mParentLayout) {
				children = new ArrayList();
				latestRect = new Rect();
			} else {
				children = mParentLayout.getChildRowBlocks();
				// The line number starts from how many row blocks the parent already holds.
				mLineNumber = children.size();
				if (0 != mLineNumber) {
					latestRect = (Rect) children.get(children.size() - 1);
				} else {
					latestRect = new Rect();
				}
			}
			int offsetLeft = mMarginRect.left;
			// New line case: the break sits at the left margin, below the remaining area, one
			// pixel wide. The spacing is then taken off the remaining bottom, e.g. bottom 200 with
			// spacing 5 gives 195.
			viewRect.offsetTo(offsetLeft, remainRect.bottom);
			viewRect.right = viewRect.left + 1;
			remainRect.set(viewRect);
			remainRect.bottom -= mSpacingY;
			mLineNumber++;
			children.add(new Rect(viewRect));
			mIsNextControlNewLine = true;
		}
	}
}
