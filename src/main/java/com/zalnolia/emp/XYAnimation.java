/*
 * Moves a view by rewriting its AbsoluteLayout position on each frame rather than using the
 * transformation matrix. Views with other layout params only get a log line.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.tool.Utils;

public class XYAnimation extends Animation {
	private View view = null;
	private int startX, startY, endX, endY = 0;

	public XYAnimation(View view, float startX, float startY, float endX,
			float endY) {
		super();
		this.view = view;
		this.startX = (int) startX;
		this.endX = (int) endX;
		this.startY = (int) startY;
		this.endY = (int) endY;
	}

	@Override
	public void initialize(int arg0, int arg1, int arg2, int arg3) {
		super.initialize(arg0, arg1, arg2, arg3);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		int newX, newY;
		// Positions are truncated to int, e.g. start 0 and end 100 at time 0.255 give 25.
		newX = (int) (startX + (endX - startX) * interpolatedTime);
		newY = (int) (startY + (endY - startY) * interpolatedTime);
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams top = (AbsoluteLayout.LayoutParams) p;
			top.x = newX;
			top.y = newY;
			// Setting the params again is what moves the view to the new position.
			view.setLayoutParams(top);
			view.invalidate();
		} else {
			Utils.printLog("EmpXYAnimation", "Not AbsoluteLayout!  This Class can not handle it!!");
		}

	}

}
