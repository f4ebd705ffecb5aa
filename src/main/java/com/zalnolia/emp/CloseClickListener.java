/*
 * Closes the video dialog through dispose when the close button is tapped, but only while that
 * button is visible, so taps on hidden controls do nothing.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.Button;

class CloseClickListener implements View.OnClickListener {
	final VideoDialogController owner;
	final Button closeButton;

	CloseClickListener(VideoDialogController owner, Button closeButton) {
		this.owner = owner;
		this.closeButton = closeButton;
	}

	@Override
	public void onClick(View v) {
		if (closeButton.getVisibility() == View.VISIBLE) {
			owner.dispose();
		}
	}
}
