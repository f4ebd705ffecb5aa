/*
 * Runs when the double-tap wait ends with no second tap: reports a single tap with tag 1 and
 * resets the tap count.
 */
package com.zalnolia.emp;

import android.view.MotionEvent;

import java.util.TimerTask;

class SingleTapTask extends TimerTask {

	final TapGestureListener outer;
	final MotionEvent event;
	
	SingleTapTask(TapGestureListener outer, MotionEvent e) {
		this.outer = outer;
		this.event = e;
	}

	@Override
	public void run() {
		outer.fireTap(event, 1);
		outer.tapCount = 0;
	}
	
}
