/*
 * Sets a view's scale through the Layout's view_scale style without animating, after removing any
 * attached animation.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.dom.css.Layout;

// 改变组件的缩放比例
public final class ViewScaleRefresher implements Runnable {

	final View view;
	final Layout layout;
	final double scaleX;
	final double scaleY;

	public ViewScaleRefresher(View view, Layout layout, double scaleX,
			double scaleY) {
		this.view = view;
		this.layout = layout;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public void run() {
		if (view.getAnimation() != null)
			view.clearAnimation();
		// INVISIBLE hides the view during the style change but keeps its space in the layout; GONE
		// would remove that space.
		view.setVisibility(View.INVISIBLE);
		layout.setStyleRefreshUI("view_scale", Double.toString(scaleX), Double.toString(scaleY));
		view.setVisibility(View.VISIBLE);
	}
}
