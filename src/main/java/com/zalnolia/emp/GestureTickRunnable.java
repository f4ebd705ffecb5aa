/*
 * Runnable that initializes the gesture's detectors on whichever thread it is posted to.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;

public class GestureTickRunnable implements Runnable {

	final GUIGesture gesture;
	
	public GestureTickRunnable(GUIGesture gesture) {
		this.gesture = gesture;
	}

	@Override
	public void run() {
		GUIGesture.initDetectors(gesture);
	}
	
}
