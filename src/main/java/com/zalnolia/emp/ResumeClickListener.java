/*
 * Resumes the video through the controller when the resume button is tapped, but only while that
 * button is visible, so taps on hidden controls do nothing.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.Button;

class ResumeClickListener implements View.OnClickListener {
	final VideoDialogController owner;
	final Button resumeButton;

	ResumeClickListener(VideoDialogController owner, Button resumeButton) {
		this.owner = owner;
		this.resumeButton = resumeButton;
	}

	@Override
	public void onClick(View v) {
		if (resumeButton.getVisibility() == View.VISIBLE) {
			owner.resume();
		}
	}
}
