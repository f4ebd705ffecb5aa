/*
 * Closes the video dialog through dispose when the stop button is tapped, but only while that
 * button is visible, so taps on hidden controls do nothing.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.Button;

class StopClickListener implements View.OnClickListener {
	final VideoDialogController owner;
	final Button stopButton;

	StopClickListener(VideoDialogController owner, Button stopButton) {
		this.owner = owner;
		this.stopButton = stopButton;
	}

	@Override
	public void onClick(View v) {
		if (stopButton.getVisibility() == View.VISIBLE) {
			owner.dispose();
		}
	}
}
