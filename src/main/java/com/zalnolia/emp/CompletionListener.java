/*
 * When playback ends, sets both the view's current and target states to completed (5), then
 * reports that state to its playback listener.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoSurfaceView owner;

	CompletionListener(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.log("OnCompletionListener.onCompletion: " + mp);
		owner.currentState = 5;
		owner.targetState = 5;
		owner.notifyState(owner.currentState);
	}
}
