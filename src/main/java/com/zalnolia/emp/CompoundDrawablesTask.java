/*
 * Carries four drawables and a TextView to the UI thread, where run applies them through
 * CompoundDrawableHelper and then requests a redraw.
 */
package com.zalnolia.emp;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class CompoundDrawablesTask implements Runnable {

	final Drawable left;
	final Drawable top;
	final Drawable right;
	final Drawable bottom;
	final TextView view;
	
	CompoundDrawablesTask(Drawable left, Drawable top,
			Drawable right, Drawable bottom, TextView view) {
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.view = view;
	}

	@Override
	public void run() {
		CompoundDrawableHelper.applyCompoundDrawables(left, top, right, bottom, view);
		// postInvalidate can be called from any thread, so the redraw request holds wherever run
		// executes.
		view.postInvalidate();
	}

}
