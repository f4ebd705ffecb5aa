/*
 * Runs one gesture callback on its own thread: run hands the stored callback id, the event entity
 * and the gesture's metatable to the gesture's Lua bridge.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.java.CLEntity;

public class GestureCallbackThread extends Thread {

	final GUIGesture gesture;
	final int callbackId;
	final CLEntity entity;
	
	public GestureCallbackThread(GUIGesture gesture,int id,CLEntity entity) {
		this.gesture = gesture;
		this.callbackId = id;
		this.entity = entity;
	}

	@Override
	public void run() {
		GUIGesture.getLua(gesture).callback(callbackId, entity, GUIGesture.getMetatable(gesture));
	}

}
