/*
 * When run, posts a StartAnimatableTask to the view's message queue, and that task starts the
 * stored animation.
 */
package com.zalnolia.emp;

import android.view.View;

// 提交一个开始动画的Runnable
public final class PostStartAnimationRunnable implements Runnable {

	final View view;
	final Object animatable;

	public PostStartAnimationRunnable(View view, Object animatable) {
		this.view = view;
		this.animatable = animatable;
	}

	@Override
	public void run() {
		view.post(new StartAnimatableTask(this));
	}
}
