/*
 * Timer task that reports accelerometer readings to a WebView page. When JsAccelerometer's shared
 * stopped flag is set, it clears the flag and obtains the default accelerometer sensor if none is
 * stored. It then registers the JsAccelerometer as that sensor's listener at game rate and zeroes
 * the readings. Each run loads two javascript: URLs: one defines a global Acceleration object from
 * the current readings, the other calls the named callback with status 0 and that object. Any
 * exception calls the callback with (0,null) instead.
 */
package com.zalnolia.emp;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalnolia.emp.js.JsAccelerometer;
import com.zalnolia.emp.tool.Utils;

import java.util.TimerTask;

public class AccelerometerTask extends TimerTask {

	final JsAccelerometer accelerometer;
	final String callbackName;

	public AccelerometerTask(JsAccelerometer accelerometer,
			String callbackName) {
		super();
		this.accelerometer = accelerometer;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		try {
			if (JsAccelerometer.isStopped()) {
				JsAccelerometer.setStopped(false);
				synchronized (this) {
					// 使用Sensor工厂建立一个传感器
					if (JsAccelerometer.getSensor(accelerometer) == null) {
						JsAccelerometer.setSensor(accelerometer, JsAccelerometer
								.getSensorManager(accelerometer).getDefaultSensor(
										Sensor.TYPE_ACCELEROMETER));
					}
					if (JsAccelerometer.getSensor(accelerometer) != null) {
						JsAccelerometer.getSensorManager(accelerometer).registerListener(
								accelerometer, JsAccelerometer.getSensor(accelerometer),
								SensorManager.SENSOR_DELAY_GAME);
					}
					accelerometer.mAccelerometerX = 0f;
					accelerometer.mAccelerometerY = 0f;
					accelerometer.mAccelerometerZ = 0f;
				}
			}

			String jsBridgeStr = "javascript:"
					+ "var Acceleration = new Object();"
					+ " Acceleration.x = "
					+ accelerometer.mAccelerometerX + ";"
					+ " Acceleration.y = "
					+ accelerometer.mAccelerometerY + ";"
					+ " Acceleration.z = "
					+ accelerometer.mAccelerometerZ + ";";
			JsAccelerometer.getWebView(accelerometer).loadUrl(
					jsBridgeStr);
			Utils.printLog("JsAccelerometer", jsBridgeStr);
			// Must load after the first script, because it uses the Acceleration global that
			// script creates; e.g. callback onAcc gives javascript:onAcc(0,Acceleration).
			String jsLocateStr = "javascript:" + callbackName + "(0"
					+ "," + "Acceleration)";
			JsAccelerometer.getWebView(accelerometer).loadUrl(
					jsLocateStr);
			Utils.printLog("JsAccelerometer", jsLocateStr);

		} catch (Exception e) {
			JsAccelerometer.getWebView(accelerometer).loadUrl(
					"javascript:" + callbackName + "(0,null)");
			Utils.printException(e);
		}

	}

}
