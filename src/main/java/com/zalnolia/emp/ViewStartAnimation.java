/*
 * Runnable that starts a Rotate3DAnimation on one view, so the call can be queued for later.
 */
package com.zalnolia.emp;

import android.view.View;

// 开始组件的动画
public final class ViewStartAnimation implements Runnable {

	final View view;
	final Rotate3DAnimation animation;

	public ViewStartAnimation(View view, Rotate3DAnimation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}

}
