/*
 * Gesture listener for a WheelView. A touch down halts a running scroll, and a drag scrolls the
 * wheel directly. A fling starts the view's scroller and calls setNextMessage with 0, the code
 * that WheelScrollHandler answers with justify once the scroller finishes.
 */
package com.zalnolia.emp;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalnolia.emp.gui.atom.keyboard.WheelView;

public class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

	final WheelView view;

	public WheelGestureListener(WheelView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Consumes the down event only while scrolling, after stopping the scroller and clearing
		// queued messages.
		if (WheelView.isScrollingPerformed(view)) {
			WheelView.getScroller(view).forceFinished(true);
			WheelView.clearMessages(view);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Scroll position in pixels, e.g. item 3 with height 40 and offset 5 gives 125.
		WheelView.setLastScrollY(view, WheelView.getCurrentItem(view) * WheelView.getItemHeight(view)
				+ WheelView.getScrollingOffset(view));

		int minY = 0;
		int maxY = 0;
		// A cyclic wheel gets almost unbounded limits; otherwise Y stays within 0..items×height,
		// e.g. 10 items of 40 px allow 0..400.
		if (WheelView.isCyclic(view)) {
			maxY = Integer.MAX_VALUE;
			minY = -maxY;
		} else {
			maxY = WheelView.getAdapter(view).getItemsCount() * WheelView.getItemHeight(view);
			minY = 0;
		}
		// The cast binds before the division: velocityY -800 becomes 800, halved to 400. X
		// velocity and X bounds are 0, so the motion is vertical only.
		WheelView.getScroller(view).fling(0, WheelView.getLastScrollY(view), 0, (int) -velocityY / 2, 0, 0, minY, maxY);
		WheelView.setNextMessage(view, 0);
		return true;
	}

	// Scrolling using touch gesture
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Negates the finger's scroll distance and truncates it to int before scrolling.
		WheelView.startScrolling(view);
		WheelView.doScroll(view, (int) -distanceY);
		return true;
	}

}
