/*
 * Runnable that installs a FrameAnimation as one view's background drawable when it runs.
 */
package com.zalnolia.emp;

import android.view.View;

// 设置组件帧动画背景
public final class BackgroundDrawableRunnable implements Runnable {

	final View view;
	final FrameAnimation drawable;

	public BackgroundDrawableRunnable(View view, FrameAnimation drawable) {
		this.view = view;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		view.setBackgroundDrawable(drawable);
	}
}
