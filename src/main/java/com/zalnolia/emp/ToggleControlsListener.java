/*
 * Tapping the video surface shows or hides the whole overlay: both bars and all four buttons. The
 * close button's visibility decides the direction, so all six views switch together.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

class ToggleControlsListener implements View.OnClickListener {
	final VideoDialogController owner;
	final Button closeButton, resumeButton, pauseButton, stopButton;
	final RelativeLayout topBar, bottomBar;

	ToggleControlsListener(VideoDialogController owner, Button closeButton,
			RelativeLayout topBar, RelativeLayout bottomBar,
			Button resumeButton, Button pauseButton, Button stopButton) {
		this.owner = owner;
		this.closeButton = closeButton;
		this.topBar = topBar;
		this.bottomBar = bottomBar;
		this.resumeButton = resumeButton;
		this.pauseButton = pauseButton;
		this.stopButton = stopButton;
	}

	@Override
	public void onClick(View v) {

		// A visible close button means the overlay is showing. All six views become GONE, which
		// also makes the button listeners ignore clicks.
		if (closeButton.getVisibility() == View.VISIBLE) {

			topBar.setVisibility(View.GONE);

			bottomBar.setVisibility(View.GONE);

			closeButton.setVisibility(View.GONE);

			resumeButton.setVisibility(View.GONE);

			pauseButton.setVisibility(View.GONE);

			stopButton.setVisibility(View.GONE);

		} else {

			// Only GONE brings the overlay back; if the close button were INVISIBLE, a tap would
			// change nothing.
			if (closeButton.getVisibility() == View.GONE) {// judge by closeButton

				topBar.setVisibility(View.VISIBLE);

				bottomBar.setVisibility(View.VISIBLE);

				closeButton.setVisibility(View.VISIBLE);

				resumeButton.setVisibility(View.VISIBLE);

				pauseButton.setVisibility(View.VISIBLE);

				stopButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
