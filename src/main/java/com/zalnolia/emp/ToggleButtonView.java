/*
 * CompoundButton with centered text, a default text color and a RoundedStateDrawable background
 * for a lone item (count 1, index 1) with corner radius 0.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * 单行彩色开关
 */
public class ToggleButtonView extends CompoundButton {


	public ToggleButtonView(Context ctx) {
		super(ctx);
		int defaultColor = 0xff000000;
		setTextColor(defaultColor);
		setGravity(Gravity.CENTER);
		// 默认
		setBackgroundDrawable(new RoundedStateDrawable(1, 1, 0));
	}

}
