/*
 * Holds a single accelerometer listener as static state: setListener binds a Lua environment and a
 * callback id and starts a Timer that runs AccelerometerTimerTask every interval milliseconds, and
 * stopAccelerometer tears it down.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.AccelerometerTimerTask;
import com.zalnolia.emp.TiltSensor;

import java.util.Timer;

public class LuaAccelerometer {
	// 定时器
	private static Timer timer = null;
	// 定时间隔
	private static int interval = 1000;
	// 监听回调ID
	private static int listenerIndex = 0;
	// 当前Lua环境
	private static EMPLua lua = null;

	/**
	 * 获取当前lua回调id
	 */
	public static int getListenerIndex() {
		return listenerIndex;
	}

	/**
	 * 获取当前lua环境
	 */
	public static EMPLua getLua() {
		return lua;
	}

	/**
	 * 重新创建计时器
	 */
	private static void restartTimer() {
		if (timer != null) {
			// A cancelled Timer can't be rescheduled, so a fresh one is created each time.
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new AccelerometerTimerTask(), 0, interval);
	}

	/**
	 * 设置间隔时间
	 */
	public static void setAccelerometerInterval(int id, int interval) {
		// Non-positive intervals fall back to 1000 ms; a running timer is restarted only when the
		// value actually changes.
		if (interval <= 0) {
			interval = 1000;
		}
		if (timer != null && LuaAccelerometer.interval != interval) {
			LuaAccelerometer.interval = interval;
			restartTimer();
		} else {
			LuaAccelerometer.interval = interval;
		}
	}

	/**
	 * 设置监听对象
	 */
	public static void setListener(int id, int listenerid) {
		if (listenerIndex > 0 && lua != null) {
			// The previous listener's callback is released in its Lua environment before the new
			// one replaces it.
			lua.disposeCallback(listenerIndex);
		}
		lua = EMPLuaFactory.getEMPLua(id);
		listenerIndex = listenerid;
		restartTimer();
	}

	/**
	 * 启动监听
	 */
	public static void startAccelerometer() {
		TiltSensor.getInstance().startListening();
	}

	/**
	 * 注销监听
	 */
	public static void stopAccelerometer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (listenerIndex > 0 && lua != null) {
			lua.disposeCallback(listenerIndex);
		}
		listenerIndex = 0;
		TiltSensor.getInstance().stopListening();
	}
}
