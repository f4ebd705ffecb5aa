/*
 * Pauses the video through the controller when the pause button is tapped, but only while that
 * button is visible, so taps on hidden controls do nothing.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.Button;

class PauseClickListener implements View.OnClickListener {
	final VideoDialogController owner;
	final Button pauseButton;

	PauseClickListener(VideoDialogController owner, Button pauseButton) {
		this.owner = owner;
		this.pauseButton = pauseButton;
	}

	@Override
	public void onClick(View v) {
		if (pauseButton.getVisibility() == View.VISIBLE) {
			owner.pause();
		}
	}
}
