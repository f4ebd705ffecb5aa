/*
 * Runs on the UI thread for an AnimationSetStarter and reads that owner's view, animation set and
 * flags.
 */
package com.zalnolia.emp;

// 在UI线程中重新开始动画组合
class AnimationRestarter implements Runnable {

	final AnimationSetStarter owner;

	AnimationRestarter(AnimationSetStarter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Either flag has the same effect: any animation already attached is cleared before the
		// set is started.
		if (owner.clearPrevious || owner.clearIfRunning) {
			if (owner.view.getAnimation() != null)
				owner.view.clearAnimation();
		}
		owner.view.startAnimation(owner.animationSet);
	}
}
