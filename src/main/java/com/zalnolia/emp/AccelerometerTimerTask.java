/*
 * On each timer tick, copies the shared static tilt values from TiltSensor into a new CLEntity and
 * passes it to the Lua listener registered in LuaAccelerometer.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaAccelerometer;
import com.zalnolia.emp.lua.java.CLEntity;

import java.util.TimerTask;

// 定时把加速度数据生成entity回调给监听器
public final class AccelerometerTimerTask extends TimerTask {

	@Override
	public void run() {
		// 把参数传过去既可以
		CLEntity e = new CLEntity();
		e.put("accelerometerX", new Float(TiltSensor.tiltX));
		e.put("accelerometerY", new Float(TiltSensor.tiltY));
		e.put("accelerometerZ", new Float(TiltSensor.tiltZ));
		// The listener index is read again on every tick, so a changed index is used from the next
		// run on.
		LuaAccelerometer.getLua().callback(LuaAccelerometer.getListenerIndex(),
				e);
	}
}
