/*
 * Timer task that stops a FrameAnimation once its repeats are used up.
 */
package com.zalnolia.emp;

import java.util.TimerTask;

class FrameStopTask extends TimerTask {

	final FrameAnimation animation;

	FrameStopTask(FrameAnimation animation) {
		super();
		this.animation = animation;
	}

	@Override
	public void run() {
		animation.stop();
	}

}
