/*
 * Timer task that passes at most one queued rotation delta per tick to the Lua callback as a
 * "rotation" entry, using the installer's callback id and metatable; an empty or missing queue
 * makes the tick do nothing.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;

import java.util.TimerTask;

class RotationSampler extends TimerTask {

	final GestureRotateListener gesture;

	RotationSampler(GestureRotateListener gesture) {
		super();
		this.gesture = gesture;
	}

	@Override
	public void run() {
		if (gesture.angleQueue != null) {
			Double rotationDelta = (Double) gesture.angleQueue.poll();
			if (rotationDelta != null) {
				CLEntity dataTemp = new CLEntity();
				dataTemp.put("rotation", rotationDelta);
				gesture.lua.callback(gesture.parent.callbackId, dataTemp,
						gesture.parent.metatable);
			}
		}
	}

}
