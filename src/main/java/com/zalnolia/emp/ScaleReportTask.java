/*
 * Timer task that reads the detector's current scale factor and sends it as "scale" to the gesture
 * callback. It runs on the Timer's thread every 10 ms while the pinch lasts, and each run sends
 * whatever factor the detector last computed.
 */
package com.zalnolia.emp;

import android.view.ScaleGestureDetector;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.java.CLEntity;

import java.util.TimerTask;

class ScaleReportTask extends TimerTask {

	final ScaleListener outer;
	final ScaleGestureDetector detector;
	final int callbackId;
	
	ScaleReportTask(ScaleListener outer,ScaleGestureDetector detector,int callbackId) {
		this.outer = outer;
		this.detector = detector;
		this.callbackId = callbackId;
	}

	@Override
	public void run() {
		float scale = detector.getScaleFactor();
		CLEntity entity = new CLEntity();
		entity.put("scale", scale);
		GUIGesture.invokeCallback(outer.gesture, callbackId, entity);
	}

}
