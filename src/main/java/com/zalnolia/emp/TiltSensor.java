/*
 * Keeps the latest accelerometer tilt in static fields and manages one lazily created instance
 * that registers the listener. startListening needs AndroidEMPBuilder.mContext to be set already.
 * stopListening unregisters the listener, zeroes the values and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalnolia.emp.android.AndroidEMPBuilder;

/**
 * 
 * 设备倾斜数据的单例类
 * 
 */
public class TiltSensor {

	/**
	 * TiltSensorListener writes these on each accelerometer event, and other code reads them
	 * directly; they are zero when the sensor is not listening.
	 */
	public static float tiltX = 0;

	public static float tiltY = 0;

	public static float tiltZ = 0;

	private static TiltSensor instance = null;
	private SensorManager sensorManager = null;

	private final SensorEventListener listener = new TiltSensorListener(this);

	public static TiltSensor getInstance() {
		if (null == instance) {
			instance = new TiltSensor();
		}
		return instance;
	}

	public void startListening() {
		if (null == sensorManager) {
			sensorManager = (SensorManager) AndroidEMPBuilder.mContext
					.getSystemService(Context.SENSOR_SERVICE);
		}

		Sensor sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME requests updates at the rate Android uses for games.
		sensorManager.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListening() {
		if (null != sensorManager && null != listener) {
			sensorManager.unregisterListener(listener);
		}
		tiltX = 0;
		tiltY = 0;
		tiltZ = 0;
		sensorManager = null;
		instance = null;
	}
}
