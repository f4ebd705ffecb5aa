/*
 * Fills a gradient through GradientDrawable and then, when radii were given, calls
 * BorderHandler.drawBorder on the same canvas with the stored width, passing the radius array as
 * the third argument and null as the fourth.
 */
package com.zalnolia.emp;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.zalnolia.emp.tool.BorderHandler;

/**
 *
 *
 * 为当前 GradientDrawables 设置边框
 * 继承 GradientDrawables 重写 draw(Canvas canvas) 进行边框的绘制
 *
 */
public final class BorderGradientDrawable extends GradientDrawable{

	final int[] borderRadii;

	final int borderWidth;

	public BorderGradientDrawable(Orientation orientation, int[] colors, int[] borderRadii, int borderWidth) {

		super(orientation, colors);

		this.borderRadii = borderRadii;
		this.borderWidth = borderWidth;

	}

	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.GradientDrawable#draw(android.graphics.Canvas)
	 * 进行边框的绘制
	 * 用 border 的属性，边框宽度、边框颜色和边框半径确定边框形状
	 */
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		// A null radius array skips the border call, leaving only the gradient.
		if(borderRadii != null)
			BorderHandler.drawBorder(canvas, borderWidth, borderRadii, null);

	}

}
