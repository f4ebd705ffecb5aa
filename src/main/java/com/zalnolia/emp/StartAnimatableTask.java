/*
 * Starts whatever the PostStartAnimationRunnable holds. A FrameAnimation is started directly. An
 * Animation is started and then attached to the view. Any other object is ignored.
 */
package com.zalnolia.emp;

import android.view.animation.Animation;

// 开始animatable的动画
class StartAnimatableTask implements Runnable {

	final PostStartAnimationRunnable owner;

	StartAnimatableTask(PostStartAnimationRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.animatable instanceof FrameAnimation) {
			((FrameAnimation) owner.animatable).start();
		} else if (owner.animatable instanceof Animation) {
			((Animation) owner.animatable).start();
			owner.view.startAnimation((Animation) owner.animatable);
		}
	}
}
