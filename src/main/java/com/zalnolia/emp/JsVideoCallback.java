/*
 * When video playback finishes, calls the named JavaScript function with no arguments. Callback
 * "onEnd" runs "javascript:onEnd();", and a null name does nothing.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsVideo;

// 回调播放视频结束
public class JsVideoCallback implements FinishListener {

	final JsVideo video;

	public JsVideoCallback(JsVideo video) {
		this.video = video;
	}

	@Override
	public void onFinished() {
		if (JsVideo.getCallbackName(video) != null) {
			JsVideo.getWebView(video).loadUrl(
					"javascript:".concat(JsVideo.getCallbackName(video)).concat("();"));
		}
	}
}
