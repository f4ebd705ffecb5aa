/*
 * Turns a key code into a physical-key click for the builder. Back becomes "backspace" and home
 * becomes "home", other codes do nothing, and the result is always null.
 */
package com.zalnolia.emp;

import android.view.KeyEvent;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.InstructTask;

public class KeyInstructTask extends InstructTask {

	final int keyCode;
	final AndroidEMPBuilder builder;

	public KeyInstructTask(AndroidEMPBuilder buildaaa, String sessionId, int keyCode) {
		super(sessionId);
		this.builder = buildaaa;
		this.keyCode = keyCode;
	}
	
	@Override
	public Object process(Object obj) {
		// The argument is cast to String, so any other type throws ClassCastException.
		return performKeyAction((String)obj);
	}

	public String performKeyAction(String userdata) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			AndroidEMPBuilder.getPhysKeyListener(builder).onClick("backspace", 0);
		} else if(keyCode == KeyEvent.KEYCODE_HOME) {
			AndroidEMPBuilder.getPhysKeyListener(builder).onClick("home", 0);
		}
		return null;
	}
}
