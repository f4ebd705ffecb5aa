/*
 * Handles player errors by logging both codes and setting current and target states to the error
 * value -1.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoSurfaceView owner;

	ErrorListener(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		owner.log("OnErrorListener.onError: " + framework_err + " , "
				+ impl_err);
		owner.currentState = -1;

		owner.targetState = -1;

		// With no playback listener it returns true, which tells MediaPlayer the error was
		// handled, so the completion listener is not called.
		return owner.playbackListener != null ? owner.playbackListener.onError(
				framework_err, impl_err) : true;
	}
}
