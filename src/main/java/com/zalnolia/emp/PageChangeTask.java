/*
 * Thread-pool task queued after a page animation ends; it calls the flipper's page listener
 * through onError with code 0 and an empty message.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;

class PageChangeTask extends EMPThreadPool.Task {

	final PageFlipper.AnimationEndListener outer;
	
	PageChangeTask(PageFlipper.AnimationEndListener outer, int priority) {
		super(priority);
		this.outer = outer;
	}

	@Override
	public void doRun() throws Exception {
		outer.getFlipper().pageListener.onError(0, "");
	}

}
