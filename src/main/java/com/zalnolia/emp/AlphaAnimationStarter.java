/*
 * Runnable that starts a prepared AlphaAnimation on one view; unlike the scale starters, it does
 * not clear an attached animation first.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.AlphaAnimation;

// 开始组件渐变动画
public final class AlphaAnimationStarter implements Runnable {

	final View view;
	final AlphaAnimation animation;

	public AlphaAnimationStarter(View view, AlphaAnimation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}

}
