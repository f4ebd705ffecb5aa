/*
 * Ties the view's player to its surface's lifecycle. Creating the surface attaches it to an
 * existing player or opens the video, a size change resumes playback that was requested, and
 * destroying the surface saves the position and releases the player.
 */
package com.zalnolia.emp;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	final VideoSurfaceView owner;

	SurfaceCallback(VideoSurfaceView owner) {

		this.owner = owner;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		owner.log("surfaceChanged" + " w :" + w + " h :" + h + " CurrentState:"
				+ owner.currentState + " TargetState:" + owner.targetState);

		// Resumes only when a player exists and start was requested (target 3), applying any seek
		// saved while the surface was gone first.
		boolean isValidYet = owner.targetState == 3;

		if ((owner.mediaPlayer != null) && isValidYet) {

			owner.applyPendingSeek();

			owner.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		owner.log("surfaceCreated" + " CurrentState:" + owner.currentState
				+ " mTargetState:" + owner.targetState);

		owner.surfaceHolder = holder;

		// If no player exists, the source was set before the surface existed, so openVideo now
		// builds and prepares one.
		if (owner.mediaPlayer != null) {

			owner.mediaPlayer.setDisplay(owner.surfaceHolder);

		} else {
			owner.openVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		owner.log("surfaceDestroyed :" + " " + " CurrentState:"
				+ owner.currentState + " mTargetState:" + owner.targetState);

		owner.surfaceHolder = null;

		if (owner.isInPlaybackState2()) {

			// Saved relative to seekOffset because seekTo adds the offset back; position 9000 with
			// offset 1000 saves 8000, which later seeks to 9000.
			int pos = owner.currentPosition - owner.seekOffset;// relative position

			owner.seekWhenPrepared = pos;

			owner.log("surfaceDestroyed :" + " " + " mSeekWhenPrepared:"
					+ pos);
		}

		// Passing false keeps targetState, so after the next surfaceCreated and prepare a
		// requested start still happens.
		owner.releaseMediaPlayer(false);
	};
}
