/*
 * Turns two-finger touch movement into a stream of rotation deltas for Lua. Each move adds the
 * change in angle between the first two pointers to angleQueue, while a Timer started on a
 * pointer-down runs a RotationSampler every 10 ms that drains one value per tick. Lifting or
 * cancelling stops the timer and drops the queue.
 */
package com.zalnolia.emp;

import android.view.MotionEvent;
import android.view.View;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.LuaGesture;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

class GestureRotateListener implements View.OnTouchListener {

	final GestureRotateInstaller parent;

	final EMPLua lua;
	
	private double lastAngle;
	
	private Timer timer;
	
	/**
	 * Concurrent because the touch thread adds while the Timer thread polls.
	 */
	ConcurrentLinkedQueue angleQueue;

	GestureRotateListener(GestureRotateInstaller parent, EMPLua lua) {
		this.parent = parent;
		this.lua = lua;
		this.lastAngle = 0;
		this.timer = null;
		this.angleQueue = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() > 1) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				lastAngle = LuaGesture.getAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			}
			// Each pointer-down starts a fresh queue and replaces any running timer, so only one
			// sampler runs per listener.
			angleQueue = new ConcurrentLinkedQueue();
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new RotationSampler(this), 0, 10);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				double angle = LuaGesture.getAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				// lastAngle is advanced on every move, so each value is the rotation since the
				// last move, not since the second finger touched.
				double rotation = lastAngle - angle;
				lastAngle = angle;
				//当前结果大于180度,按照小于0度算
				if(Math.abs(rotation) > Math.PI) {
					if(rotation > 0)
						rotation = rotation - (Math.PI * 2);
					else
						rotation = rotation + (Math.PI * 2); 
				}
				// Deltas are scaled by 5; e.g. lastAngle 3.0 and angle -3.0 give 6.0, wrapped to
				// about -0.28 and queued as about -1.42.
				angleQueue.add(rotation * 5);
	        }
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			if(angleQueue != null) {
				angleQueue.clear();
				angleQueue = null;
			}
			break;
		default:
			break;
		}
		return true;
	}

}
