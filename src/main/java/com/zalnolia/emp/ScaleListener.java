/*
 * Turns a pinch into a stream of scale reports. onScaleBegin starts a Timer that runs
 * ScaleReportTask every 10 ms with the callback registered under key 1, and onScaleEnd cancels it.
 * The null check keeps one timer per pinch.
 */
package com.zalnolia.emp;

import android.view.ScaleGestureDetector;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;

import java.util.Timer;

public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final GUIGesture gesture;
	Timer timer;
	
	public ScaleListener(GUIGesture gesture) {
		this.gesture = gesture;
		this.timer = null;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if(timer == null) {
			timer = new Timer();
			int id = (Integer) GUIGesture.getCallbacks(gesture).get(1);
			timer.schedule(new ScaleReportTask(this,detector,id), 0, 10);
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
