/*
 * Feeds accelerometer readings to a page on a timer. onSensorChanged stores the latest axis values
 * in static fields, adjusting x and y for the screen's orientation. startAccelerometer sets the
 * interval, looks up the SensorManager and the default accelerometer, and schedules
 * AccelerometerTask repeatedly with this object and the callback name. stopAccelerometer cancels
 * the timer, unregisters the listener, sets the static stopped flag and calls the callback with 1.
 * The static accessors expose the sensor, manager, WebView and flag to other classes.
 */
package com.zalnolia.emp.js;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.AccelerometerTask;
import com.zalnolia.emp.dom.Screen;

import java.util.Timer;

/**
 * 加速器JS桥
 * 
 */
public class JsAccelerometer implements SensorEventListener {
    /**
     * Static, so it is shared by all instances; it starts true and is set back to true by
     * stopAccelerometer.
     */
    private static boolean stopped = true;
    private WebView webView = null;
    /**
     * The timer period in milliseconds; it stays 0 until setAccelerometerInterval runs.
     */
    private int interval = 0;
    private Timer timer;
    /**
     * These static fields hold the latest reading and are readable from any class.
     */
    public static float mAccelerometerX = 0;
    public static float mAccelerometerY = 0;
    public static float mAccelerometerZ = 0;
    private SensorManager sensorManager;
    private Sensor sensor;
    final String tagOne = "1";
    final String tagTwo = "2";
    final String tagThree = "3";

    /**
     * 默认构造
     * 
     * @param webview
     *            渲染器
     */
    public JsAccelerometer(WebView webview) {
        this.webView = webview;
    }

    /**
     * 设置加速器
     * 
     * @param event
     *            加速感应事件
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // In portrait (width less than height) x and y are negated; in landscape the axes are
            // swapped, so values [2,5,9] give X=-2, Y=-5 in portrait and X=5, Y=-2 in landscape,
            // with Z=9 either way.
            if (Screen.mWidth < Screen.mHeight) {
                mAccelerometerX = -event.values[0];
                mAccelerometerY = -event.values[1];
            } else {
                mAccelerometerX = event.values[1];
                mAccelerometerY = -event.values[0];
            }
            mAccelerometerZ = event.values[SensorManager.DATA_Z];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 设置间隔
     * 
     * @param second
     *            间隔
     */
    public void setAccelerometerInterval(float second) {
        // Seconds become milliseconds with truncation: 0.25 gives 250, while 0.0004, 0 or any
        // negative value falls back to 1000, so the interval is always positive.
        interval = (int) (second * 1000);
        if (interval <= 0) {
            interval = 1000;
        }
    }

    /**
     * 启动加速器
     * 
     * @param callback
     *            回调函数
     * @param second
     *            启动间隔
     */
    @JavascriptInterface
    public void startAccelerometer(String callback, float second) {
        setAccelerometerInterval(second);
        // If no sensor service is returned, sensor stays as it was and the timer still starts.
        sensorManager = (SensorManager) this.webView.getContext()
            .getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // The timer fires immediately and then repeats every interval.
        startTimer(callback);
    }

    /**
     * 停止加速器
     * 
     * @param callback
     *            回调函数
     */
    @JavascriptInterface
    public void stopAccelerometer(String callback) {
        // A cancelled Timer cannot schedule new tasks, so it is dropped here and startTimer
        // creates a fresh one.
        if (timer != null) {
            timer.cancel();
        }
        // 将timer暂时销毁
        timer = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorManager = null;
        sensor = null;
        stopped = true;
        // The callback receives 1; for example "onStop" is evaluated as "onStop(1);".
        String resStr = callback + "(" + tagOne + ");";
        webView.loadUrl("javascript:" + resStr);
    }

    /**
     * 加速器计时器
     * 
     * @param callback
     *            回调函数
     */
    private void startTimer(final String callback) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) this.webView.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        }

        // The Timer is reused, so calling start twice without stop adds a second task and both
        // run.
        if (timer == null) {
            timer = new Timer();
        }
        // The task gets this object and the callback name; the period comes from
        // setAccelerometerInterval.
        timer
            .schedule(new AccelerometerTask(this, callback), 0, this.interval);
    }

    public static Sensor getSensor(JsAccelerometer accelerometer) {
        return accelerometer.sensor;
    }

    public static Sensor setSensor(JsAccelerometer accelerometer, Sensor value) {
        accelerometer.sensor = value;
        return value;
    }

    public static SensorManager getSensorManager(JsAccelerometer accelerometer) {
        return accelerometer.sensorManager;
    }

    /**
     * 获取Stopp Flag
     * 
     * @return Flag
     */
    public static boolean isStopped() {
        return stopped;
    }

    /**
     * 设置Flag
     * 
     * @param isStopp
     *            标记
     * @return Flag
     */
    public static boolean setStopped(boolean isStopp) {
        stopped = isStopp;
        return stopped;
    }

    public static WebView getWebView(JsAccelerometer accelerometer) {
        return accelerometer.webView;
    }
}
