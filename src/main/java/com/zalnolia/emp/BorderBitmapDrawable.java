/*
 * Draws the bitmap through BitmapDrawable and then paints a border on the same canvas, passing the
 * width, color and radius values fixed at construction to BorderHandler.drawBorder.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.tool.BorderHandler;

/**
 *
 *
 * 为 BitmapDrawable 设置边框
 * 继承 BitmapDrawable 重写 draw(Canvas canvas) 进行边框的绘制
 *
 */

public final class BorderBitmapDrawable extends BitmapDrawable {


	final int borderWidth;

	final int[] borderColors;

	final int[] borderRadii;

	public BorderBitmapDrawable(Bitmap bitmap, int borderWidth, int[] borderColors, int[] borderRadii){

		super(bitmap);
		this.borderWidth = borderWidth;
		this.borderColors = borderColors;
		this.borderRadii = borderRadii;

	}

	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 * 进行边框的绘制
	 * 用 border 的属性，边框宽度、边框颜色和边框半径确定边框形状
	 */
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
		// Runs after super.draw so the border is painted over the bitmap rather than hidden
		// beneath it.
		BorderHandler.drawBorder(canvas, borderWidth, borderColors, borderRadii);

	}

}
