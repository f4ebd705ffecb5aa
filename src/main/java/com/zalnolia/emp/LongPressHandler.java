/*
 * Handles the delayed message 32 posted by TapGestureListener.onDown. If the gesture has flag 32
 * and an event was recorded, it fires the long-press callback for the last recorded event.
 */
package com.zalnolia.emp;

import android.os.Handler;
import android.os.Message;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;

class LongPressHandler extends Handler {

	final TapGestureListener outer;
	
	LongPressHandler(TapGestureListener outer) {
		this.outer = outer;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 32:
			// Clearing the pending flag stops a later onLongPress from sending the callback again.
			outer.longPressPending = false;
			if(GUIGesture.hasFlagOf(outer.gesture, 32) && outer.lastEvent != null) {
				outer.fireLongPress(outer.lastEvent);
			}
			removeMessages(32);
			break;
		}
	}
	
}
