/*
 * Timer task that takes one queued position from the gesture's move queue on each run. If the
 * entry is a two-element array, it sends x and y, converted to default units, to the stored
 * callback. An empty queue or an entry of another length makes the run do nothing.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import java.util.TimerTask;

public class TouchPollTask extends TimerTask {

	final GUIGesture gesture;
	final int callbackId;
	
	public TouchPollTask(GUIGesture gesture,int id) {
		this.gesture = gesture;
		this.callbackId = id;
	}

	@Override
	public void run() {
		int[] p = (int[]) GUIGesture.getMoveQueue(gesture).poll();
		if(p != null && p.length == 2) {
			CLEntity entity = new CLEntity();
			entity.put("x", Utils.screenToDefault(p[0]));
			entity.put("y", Utils.screenToDefault(p[1]));
			GUIGesture.invokeCallback(gesture, callbackId, entity);
		}
	}
	
}
