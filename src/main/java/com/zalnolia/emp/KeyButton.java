package com.zalnolia.emp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalnolia.emp.tool.Utils;

/**
 * One key of the security keyboard, placed in its RelativeLayout by margins. The value is the
 * character it types, or the name of a special key (delete, case change, OK).
 */
public class KeyButton extends Button {

	private final String value;

	public KeyButton(Context context, String value, int width, int height, int leftMargin, int topMargin) {
		super(context);
		this.value = value;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		setLayoutParams(params);
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		String style;
		if ("numberKeyboardBack".equals(value)) {
			style = "num_del_style";
			setText("Del");
		} else if ("strKeyboardDelete".equals(value)) {
			style = "str_del_style";
			setText("Del");
		} else if ("strKeyboardChange".equals(value)) {
			style = "str_up_style";
			setText("Aa");
		} else if ("OK".equals(value)) {
			style = "num_ok_style";
			setText(value);
		} else {
			style = Character.isDigit(value.charAt(0)) ? "num_style" : "str_style";
			setText(value);
		}
		setBackgroundResource(Utils.getResourcesId(context, style, "drawable"));
	}

	public String getValue() {
		return value;
	}
}
