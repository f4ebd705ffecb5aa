/*
 * Can rescale a view through its Layout, move it to an absolute position in an AbsoluteLayout, or
 * do both. When both flags are set, the scale step runs first, and the view is hidden and shown
 * again in each step.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.dom.css.Layout;

// 组件的缩放或移动
public final class ViewScaleMoveRunnable implements Runnable {

	final boolean scaleEnabled;
	final View view;
	final Layout layout;
	final float scaleX;
	final float scaleY;
	final boolean moveEnabled;
	final float posX;
	final float posY;

	public ViewScaleMoveRunnable(boolean scaleEnabled, View view,
			Layout layout, float scaleX, float scaleY, boolean moveEnabled,
			float posX, float posY) {

		this.scaleEnabled = scaleEnabled;
		this.view = view;
		this.layout = layout;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.moveEnabled = moveEnabled;
		this.posX = posX;
		this.posY = posY;
	}

	@Override
	public void run() {
		// 组件的缩放
		if (scaleEnabled) {
			view.setVisibility(View.GONE);
			// The float scales are widened to double before they are formatted, so 0.5f gives
			// "0.5".
			layout.setStyleRefreshUI("view_scale", Double
							.toString(scaleX), Double.toString(scaleY));
			view.setVisibility(View.VISIBLE);

			if (view.getAnimation() != null)
				view.clearAnimation();
		}

		// 组件的移动
		if (moveEnabled) {
			view.setVisibility(View.GONE);
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
					.getLayoutParams();
			// Positions are absolute, and the cast drops fractions toward zero: 12.7 gives 12 and
			// -3.9 gives -3.
			lp.x = (int) posX;
			lp.y = (int) posY;
			view.requestLayout();
			view.setVisibility(View.VISIBLE);

			// Each enabled step ends by removing any animation still attached to the view.
			if (view.getAnimation() != null)
				view.clearAnimation();
		}
	}
}
