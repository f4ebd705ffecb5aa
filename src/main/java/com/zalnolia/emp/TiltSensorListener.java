/*
 * Copies accelerometer readings into TiltSensor's static tilt fields, swapping axes so the values
 * follow the current screen orientation.
 */
package com.zalnolia.emp;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalnolia.emp.dom.Screen;

/**
 * 
 * 加速度传感器监听器，按屏幕方向更新TiltSensor的倾斜数据
 * 
 */
class TiltSensorListener implements SensorEventListener {

    final TiltSensor owner;

    TiltSensorListener(TiltSensor sensor) {
        owner = sensor;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // The screen counts as portrait when its width is less than its height, and then tiltX
            // = -values[0]. Otherwise the axes swap: values[0] = 2 and values[1] = 3 give tiltX 3
            // and tiltY -2.
            if (Screen.mWidth < Screen.mHeight) {
                TiltSensor.tiltX = -event.values[0];
                TiltSensor.tiltY = -event.values[1];
            } else {
                TiltSensor.tiltX = event.values[1];
                TiltSensor.tiltY = -event.values[0];
            }
            TiltSensor.tiltZ = event.values[2];
        }
    }
}
