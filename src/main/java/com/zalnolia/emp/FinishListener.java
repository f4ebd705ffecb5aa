/*
 * Callback the video controller fires when playback reaches the completed state.
 */
package com.zalnolia.emp;

public interface FinishListener {

	public void onFinished();
}
