/*
 * Runnable that starts a SkewAnimation on one view, so the call can be queued for later.
 */
package com.zalnolia.emp;

import android.view.View;

// 启动组件的动画
public final class ViewStartAnimationRunnable implements Runnable {

	final View view;
	final SkewAnimation animation;

	public ViewStartAnimationRunnable(View view, SkewAnimation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}

}
