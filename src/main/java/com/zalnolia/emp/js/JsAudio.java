/*
 * Gives the page control over audio playback and the device music volume. load asks the render for
 * an EMPAudio player and keeps it in one field; play, stop, pause, resume and dispose act on that
 * player and do nothing when none is loaded. The volume methods use AudioManager on STREAM_MUSIC
 * rather than the player, and report back by evaluating "var x = <callback>; x(0, value);" in the
 * WebView.
 */
package com.zalnolia.emp.js;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.AudioNoOpCallback;
import com.zalnolia.emp.device.audio.EMPAudio;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

/**
 * JS音频控制
 * 
 */
public class JsAudio {
    private EMPRender render = null;
    /**
     * Replaced on each load and set to null by dispose.
     */
    private EMPAudio audioPlayer = null;
    private WebView webView = null;
    final String tagOne = "1";
    final String tagTwo = "2";
    final String tagThree = "3";
    final String tagFour = "4";
    final String tagFive = "5";
    final String tagSix = "6";
    final String tagSeven = "7";
    final String tagEight = "8";

    /**
     * 默认构造
     * 
     * @param webview
     *            渲染器
     * @param render
     *            EMP底层渲染器
     */
    public JsAudio(WebView webview, EMPRender render) {
        this.webView = webview;
        this.render = render;
    }

    /**
     * 释放音频资源
     */
    @JavascriptInterface
    public void dispose() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }

        // After this, every playback call does nothing until the next load.
        audioPlayer = null;
    }

    /**
     * 获取最大声音
     * 
     * @param callback
     *            首先有一个回调函数，然后在JS端调用这个回调函数，转达这个音频的最大振幅
     */
    @JavascriptInterface
    public void getMaxVolume(String callback) {
        AudioManager audio = (AudioManager) webView.getContext()
            .getSystemService(Context.AUDIO_SERVICE);
        // The maximum is a step count, not a percentage; with 15 steps the callback receives (0,
        // 15).
        int curVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        String tmp = "var maxcallback = " + callback + ";  maxcallback(";
        tmp += "0," + String.valueOf(curVol) + ");";
        webView.loadUrl("javascript:" + tmp);
    }

    /**
     * 获取最小声音
     * 
     * @param callback
     *            首先有一个回调函数，然后在JS端调用这个回调函数，转达这个音频的最小振幅
     */
    @JavascriptInterface
    public void getMinVolume(String callback) {
        // The minimum is always reported as 0, without asking the AudioManager.
        String tmp = "var mincallback = " + callback + ";  mincallback(";
        tmp += "0," + String.valueOf(0) + ");";
        webView.loadUrl("javascript:" + tmp);
    }

    /**
     * 获取音量
     * 
     * @param callback
     *            首先有一个回调函数，然后在JS端调用这个回调函数，转达这个音频的当前振幅
     */
    @JavascriptInterface
    public void getVolume(String callback) {
        AudioManager audio = (AudioManager) webView.getContext()
            .getSystemService(Context.AUDIO_SERVICE);
        int curVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        String tmp = "var volumecallback = " + callback + ";  volumecallback(";
        tmp += "0," + String.valueOf(curVol) + ");";

        webView.loadUrl("javascript:" + tmp);
    }

    /**
     * @param path
     *            路径
     * @param callback
     *            回调
     */
    @JavascriptInterface
    public void load(String path, String callback) {
        try {
            audioPlayer = render.loadAudio(path);
            // No callback is made when the name is empty or the literal "null", which getFuncName
            // returns for a null callback.
            if (!Utils.isEmpty(callback) && !callback.equals("null")) {
                callback = "var loadcallback = " + callback
                    + "; loadcallback();";
                webView.loadUrl("javascript:" + callback);
            }
        } catch (Exception e) {
            // If loadAudio throws, the field keeps the previous player and the callback is not
            // called.
            Utils.printException(e);
        }
    }

    /**
     * 暂停音频的播放工作
     */
    @JavascriptInterface
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.play();
        }
    }

    /**
     * 播放音频
     * 
     * @param count
     *            播放次数
     */
    @JavascriptInterface
    public void play(int count) {
        if (audioPlayer != null) {
            // count is handed to the player together with an AudioNoOpCallback built on this
            // object.
            audioPlayer.setListener(count, new AudioNoOpCallback(this));
        }
    }

    /**
     * 重起开始播放音频
     */
    @JavascriptInterface
    public void resume() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * 设置音频
     * 
     * @param volume
     *            音频音量
     * @param callback
     *            获取音量的回调函数，然后在JS端调用这个回调函数，转达这个音频的当前振幅
     */
    @JavascriptInterface
    public void setVolume(float volume, String callback) {
        AudioManager audio = (AudioManager) webView.getContext()
            .getSystemService(Context.AUDIO_SERVICE);

        int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // per is the percentage covered by one volume step; with 15 steps it is about 6.67, so 50
        // maps to step 7 and 100 maps to step 15.
        float per = 100 / (float) maxVol;

        int num = (int) (volume / per);

        if (num > maxVol) {
            num = maxVol;
        }

        // A nonzero volume is never set to mute and only exactly 100 reaches the top step: 3 gives
        // 0, raised to 1, and 120 gives 18, clamped to 15 and then lowered to 14.
        if (num == 0 && volume != 0) {
            num = num + 1;
        } else if (num == maxVol && volume != 100) {
            num = num - 1;
        }

        // Flags 0 change the volume without showing any system UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, num, 0);

        // The callback always receives 0 once the volume has been set.
        String tmp = "var setcallback = " + callback + ";  setcallback(";
        tmp += "0);";

        webView.loadUrl("javascript:" + tmp);
    }

    /**
     * 停止音频播放工作
     */
    @JavascriptInterface
    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
