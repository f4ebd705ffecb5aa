/*
 * Runs when asynchronous preparation ends: marks the view prepared (2) and applies any seek saved
 * while the player wasn't ready.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoSurfaceView owner;

	PreparedListener(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		owner.log("OnPreparedListener.onPrepared mTargetState:"
				+ owner.targetState + "   " + mp);

		owner.currentState = 2;

		owner.applyPendingSeek();

		// Starts playback only if start was already requested (target 3), and reports state 2
		// afterwards.
		if (owner.targetState == 3) {

			owner.start();
		}

		owner.notifyState(2);
	}
}
