/*
 * Logs each finished seek and reports it to the view's playback listener as state 6.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final VideoSurfaceView owner;

	SeekCompleteListener(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		owner.log("OnSeekCompleteListener.onSeekComplete ");
		owner.notifyState(6);
	}
}
