/*
 * Shifts a view inside an AbsoluteLayout by dx and dy and then plays a translate animation on it.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

// 启动位移动画runnable
public final class TranslateViewRunnable implements Runnable {

	final View view;
	final int dx;
	final int dy;
	final TranslateAnimation animation;

	public TranslateViewRunnable(View view, int dx, int dy,
			TranslateAnimation animation) {
		this.view = view;
		this.dx = dx;
		this.dy = dy;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.setVisibility(View.GONE);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
				.getLayoutParams();
		// The offset is relative, so x 10 with dx 5 becomes 15. The view must have AbsoluteLayout
		// params, or the cast fails.
		lp.x += dx;
		lp.y += dy;
		view.requestLayout();
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
