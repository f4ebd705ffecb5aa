/*
 * Carries a video source into the controller's showVideo when run; the controller's worker thread
 * queues it through the GUI factory.
 */
package com.zalnolia.emp;

class ShowVideoTask implements Runnable {
	final VideoDialogController owner;
	final Object source;

	ShowVideoTask(VideoDialogController owner, Object source) {

		this.owner = owner;

		this.source = source;
	}

	@Override
	public void run() {

		owner.showVideo(source);
	}
}
