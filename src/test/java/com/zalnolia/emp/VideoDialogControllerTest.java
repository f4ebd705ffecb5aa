/*
 * Checks that VideoDialogController shows a video in a dialog that pause and resume leave open and
 * that stop closes; the dialog is taken from Robolectric's record of the latest one shown.
 */
package com.zalnolia.emp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Video: pause and resume keep the video dialog open, stop closes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDialogControllerTest {

	@Test
	public void pauseKeepsTheVideoOpenAndStopClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoDialogController video = new VideoDialogController(null, activity, null,
				"http://127.0.0.1/v.mp4");
		video.showVideo(null);
		// Taken right after showVideo, so every later check looks at this same dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		video.pause();
		video.resume();
		assertTrue(dialog.isShowing());
		video.stop();
		assertFalse(dialog.isShowing());
		video.dispose();
	}
}
