/*
 * Turns GestureDetector events into tap and long-press callbacks for a GUIGesture. A first tap
 * schedules SingleTapTask 250 ms later, and a second tap within that time cancels it and reports
 * tag 2 instead. Long press is timed by LongPressHandler: onDown posts message 32 for 670 ms, and
 * scrolling or flinging more than 30 default units away removes it. Callbacks are looked up under
 * key 16 for taps and 32 for long press, and the matching gesture flag is checked before firing.
 */
package com.zalnolia.emp;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private long doubleTapTimeout,downTime = 0;
	private float downX = 0.0f, downY = 0.0f;
	/**
	 * Taps counted toward a double tap; it is reset by SingleTapTask, by a double tap, or when
	 * taps are not enabled.
	 */
	int tapCount = 0;
	private final double slopThreshold = Utils.defaultToScreen(30);

	private long longPressTimeout;
	final GUIGesture gesture;
	MotionEvent lastEvent = null;
	/**
	 * Cleared by LongPressHandler after it fires, which then keeps onLongPress from firing as
	 * well.
	 */
	boolean longPressPending = true;
	private Handler handler;
	private Timer timer;
	private TimerTask pendingTask;

	public TapGestureListener(GUIGesture gesture) {
		this.gesture = gesture;
		doubleTapTimeout = 250;
		longPressTimeout = 670;
		// The handler binds to the looper of the thread that builds this listener, so the delayed
		// message 32 is handled on that thread.
		handler = new LongPressHandler(this);
	}
	
	final void fireLongPress(MotionEvent e) {
		int id = (Integer) GUIGesture.getCallbacks(gesture).get(32);
		CLEntity entity = new CLEntity();
		// Raw screen coordinates are converted to default units before being sent.
		entity.put("x", Utils.screenToDefault(e.getRawX()));
		entity.put("y", Utils.screenToDefault(e.getRawY()));
		GUIGesture.invokeCallback(gesture, id, entity);
	}
	
	final void fireTap(MotionEvent e, int tag) {
		int id = (Integer) GUIGesture.getCallbacks(gesture).get(16);
		CLEntity entity = new CLEntity();
		entity.put("x", Utils.screenToDefault(e.getRawX()));
		entity.put("y", Utils.screenToDefault(e.getRawY()));
		entity.put("tag", tag);
		GUIGesture.invokeCallback(gesture, id, entity);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(GUIGesture.hasFlagOf(gesture, 16)) {
			// Cancelling the timer drops the pending SingleTapTask, so the double tap is not also
			// reported as a single tap.
			timer.cancel();
			fireTap(e, 2);
			tapCount = 0;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Records where and when the finger went down; onScroll and onFling measure distance and
		// elapsed time from these values.
		downTime = new Date().getTime();
		downX = e.getX();
		downY = e.getY();
		lastEvent = e;
		// message 32 fires the long press unless the finger moves too far first
		handler.removeMessages(32);
		handler.sendEmptyMessageDelayed(32, longPressTimeout);
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		lastEvent = e2;
		float x = e2.getX(), y = e2.getY();
		// Euclidean distance from the down point; for example, a move of 18 and 24 pixels gives
		// 30.
		double distance = Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY));
		if(distance > slopThreshold)
			handler.removeMessages(32);
		// A short fling that barely moved counts as a tap: if it stays under the slop and within
		// 250 ms of the down event, it goes through onSingleTapUp.
		if(distance < slopThreshold && (new Date().getTime() - downTime) < doubleTapTimeout)
			onSingleTapUp(e2);
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The detector's own long press fires only if the handler has not fired already; it also
		// removes message 32 so the callback is not sent twice.
		if(longPressPending) {
			handler.removeMessages(32);
			if(GUIGesture.hasFlagOf(gesture, 32)) {
				fireLongPress(e);
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		lastEvent = e2;
		float x = e2.getX(), y = e2.getY();
		double distance = Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY));
		if(distance > slopThreshold) 
			handler.removeMessages(32);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(!GUIGesture.hasFlagOf(gesture, 16)) {
			tapCount = 0;
			return false;
		} else {
			// Example: the first tap sets the count to 1 and schedules a single tap at 250 ms; a
			// second tap before then cancels that timer and reports tag 2.
			tapCount++;
			switch(tapCount) {
				case 1:
					pendingTask = new SingleTapTask(this, e);
					timer = new Timer();
					timer.schedule(pendingTask, 250L);
					break;
				case 2:
					timer.cancel();
					fireTap(e, 2);
					tapCount = 0;
					break;
			}
			return true;
		}
	}
	
}
