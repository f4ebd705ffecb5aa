/*
 * Drives a WheelView scroll animation one message at a time. Each message advances the scroller,
 * scrolls the wheel by the change since the last Y, then either sends itself again or ends the
 * scroll.
 */
package com.zalnolia.emp;

import android.os.Handler;
import android.os.Message;

import com.zalnolia.emp.gui.atom.keyboard.WheelView;

public class WheelScrollHandler extends Handler {

	final WheelView view;

	public WheelScrollHandler(WheelView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		WheelView.getScroller(view).computeScrollOffset();
		int currY = WheelView.getScroller(view).getCurrY();
		// Delta is last minus current, e.g. last 125 and current 140 give -15.
		int delta = WheelView.getLastScrollY(view) - currY;
		WheelView.setLastScrollY(view, currY);
		if (delta != 0) {
			WheelView.doScroll(view, delta);
		}

		// 是否结束事件
		if (Math.abs(currY - WheelView.getScroller(view).getFinalY()) < 1) {
			currY = WheelView.getScroller(view).getFinalY();
			WheelView.getScroller(view).forceFinished(true);
		}
		// The same msg.what is sent again while running. Once finished, code 0 justifies the wheel
		// and any other code finishes scrolling.
		if (!WheelView.getScroller(view).isFinished()) {
			WheelView.getScrollHandler(view).sendEmptyMessage(msg.what);
		} else if (msg.what == 0) {
			WheelView.justify(view);
		} else {
			WheelView.finishScrolling(view);
		}
	}

}
