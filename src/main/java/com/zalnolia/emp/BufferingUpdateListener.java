/*
 * Copies each buffering percentage the player reports into the owning view's bufferPercent, which
 * openVideo resets to zero for every new player.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

class BufferingUpdateListener implements
		MediaPlayer.OnBufferingUpdateListener {
	final VideoSurfaceView owner;

	BufferingUpdateListener(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		owner.bufferPercent = percent;
	}
}
