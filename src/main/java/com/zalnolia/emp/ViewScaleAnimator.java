/*
 * Applies a new scale through the Layout's view_scale style and then plays a scale animation on
 * the view.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.ScaleAnimation;

import com.zalnolia.emp.dom.css.Layout;

// 先改变Layout的属性，再启动动画
public final class ViewScaleAnimator implements Runnable {

	final View view;
	final Layout layout;
	final double scaleX;
	final double scaleY;
	final ScaleAnimation animation;

	public ViewScaleAnimator(View view, Layout layout, double scaleX,
			double scaleY, ScaleAnimation animation) {
		this.view = view;
		this.layout = layout;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.animation = animation;
	}

	@Override
	public void run() {

		if (view.getAnimation() != null)
			view.clearAnimation();
		// INVISIBLE hides the view during the style change but keeps its space. The scales are
		// passed as text, so 1.5 becomes "1.5".
		view.setVisibility(View.INVISIBLE);
		layout.setStyleRefreshUI("view_scale", Double
						.toString(scaleX), Double.toString(scaleY));
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
