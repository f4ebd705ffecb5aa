/*
 * StateListDrawable built from two bottom-to-top gradient rectangles, one for the checked state
 * and one for unchecked. Each rectangle has a 1-pixel border and corners rounded according to its
 * position in a group of count adjacent rectangles. Both constructors store count and index before
 * building the drawables, because createStateDrawable reads them.
 */
package com.zalnolia.emp;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button需要设置多状态和圆角效果时，需要使用这个自定义的Drawable
 */
public class RoundedStateDrawable extends StateListDrawable {

	/**
	 * 同组矩形的个数
	 */
	private int count = 0;

	/**
	 * 该矩形所在下标
	 */
	private int index = 0;

	public RoundedStateDrawable(int count, int index, int radius) {
		super();
		this.count = count;
		this.index = index;

		int[] state_checkedColor = { 0xFF6BA7FC, 0xFF4188EC, 0xFF2662BF };
		// 浅灰渐变色
		int[] state_unCheckedColor = { 0xFFDBDBDB, 0xFFE0E0E0, 0xFFFDFDFD };
		// 选中状态
		Drawable checked = createStateDrawable(state_checkedColor, 1, 0xFF696A69, radius);
		// 非选中状态
		Drawable unChecked = createStateDrawable(state_unCheckedColor, 1, 0xFF696A69,
				radius);
		addStates(checked, unChecked);
	}

	/**
	 * 使用自定义的渐变色和边框色
	 */
	public RoundedStateDrawable(int count, int index,
			int[] state_checkedColor, int[] state_unCheckedColor, int radius, int borderColor) {
		super();
		this.count = count;
		this.index = index;

		// 选中状态
		Drawable checked = createStateDrawable(state_checkedColor, 1, borderColor, radius);
		// 非选中状态
		Drawable unChecked = createStateDrawable(state_unCheckedColor, 1,
				borderColor, radius);
		addStates(checked, unChecked);
	}

	private Drawable createStateDrawable(int[] colors, int strokeWidth,
			int color, int radius) {
		GradientDrawable dw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				colors);
		dw.setStroke(strokeWidth, color);
		// index is 1-based. With count 3, index 1 rounds the top-left and bottom-left corners,
		// index 3 rounds top-right and bottom-right, and index 2 gets radius 0. Count 1 rounds all
		// four corners. Count 0 or an index outside 1..count leaves the corners unset.
		if (count == 1) {
			dw.setCornerRadius(radius);
		} else if (count > 1) {
			if (index == 1) {// 第一个
				dw.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0,
						radius, radius });
			} else if (index == count) {// 最后一个
				dw.setCornerRadii(new float[] { 0, 0, radius, radius, radius,
						radius, 0, 0 });
			} else if (index > 1 && index < count) {
				dw.setCornerRadius(0);
			}
		}
		return dw;
	}

	/**
	 * StateListDrawable uses the first entry that matches, and the negated attribute matches only
	 * when state_checked is absent, so each state gets exactly one of the two drawables.
	 */
	private void addStates(Drawable checked, Drawable unChecked) {
		addState(new int[] { android.R.attr.state_checked }, checked);
		addState(new int[] { -android.R.attr.state_checked }, unChecked);
	}

}
