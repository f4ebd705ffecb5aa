/*
 * FinishListener bound to a JsAudio whose onFinished does nothing when called.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.js.JsAudio;

public class AudioNoOpCallback implements FinishListener {

	final JsAudio audio;

	public AudioNoOpCallback(JsAudio audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onFinished() {
		// 不进行操作
	}


}
