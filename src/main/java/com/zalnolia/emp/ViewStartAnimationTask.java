/*
 * Runnable that starts a SkewAnimation on one view when it runs.
 */
package com.zalnolia.emp;

import android.view.View;

// 启动组件的动画
public final class ViewStartAnimationTask implements Runnable {

	final View view;
	final SkewAnimation animation;

	public ViewStartAnimationTask(View view, SkewAnimation animation) {
		this.view = view;
		this.animation = animation;
	}

	public void run() {
		view.startAnimation(animation);
	}

}
