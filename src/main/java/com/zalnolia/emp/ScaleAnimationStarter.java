/*
 * Starts a ScaleAnimation on a view, first clearing any animation already attached to it.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.ScaleAnimation;

// 开始组件缩放的动画
public final class ScaleAnimationStarter implements Runnable {
	final View view;
	final ScaleAnimation animation;

	public ScaleAnimationStarter(View view, ScaleAnimation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		if (view.getAnimation() != null)
			view.clearAnimation();
		view.startAnimation(animation);
	}
}
