/*
 * Runnable that removes whatever animation is attached to one view.
 */
package com.zalnolia.emp;

import android.view.View;

// 清除组件动画
public final class ClearAnimationRunnable implements Runnable {

	final View view;

	public ClearAnimationRunnable(View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.clearAnimation();
	}
}
