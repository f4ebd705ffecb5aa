/*
 * Parses a progid filter string into start and end colours, a gradient direction and an alpha, and
 * builds a linear gradient shader over a given rectangle from them. Keys it does not recognise are
 * skipped. A missing colour makes createShader return null.
 */
package com.zalnolia.emp.chart.chartrela;

import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.tool.Utils;

/**
 * 图表项的滤镜: filter:progid(startColorStr='#..',endColorStr='#..',gradientType='1',alpha='0.5')
 */
public class Progid {

	private int mStartColor = BgStyle.BG_CLEAR;
	private int mEndColor = BgStyle.BG_CLEAR;
	private int mGradientType = 0;	//1为从左到右，其余为从上到下
	private float mAlpha = 1.0f;

	/**
	 * 按BgStyle的写法解析滤镜，不是progid时返回null
	 */
	public static Progid createProgid(String filter) {
		if (filter == null || !filter.startsWith(BgStyle.FILTER_PROGID)) {
			return null;
		}
		Progid progid = new Progid();
		String value = filter.replace(BgStyle.FILTER_PROGID, "");
		// Drops the prefix, then the first and last characters around the key list, and splits the
		// list on commas.
		String[] split = value.substring(1, value.length() - 1).split(",");
		for (int i = 0; i < split.length; i++) {
			String temp = split[i];
			if (temp.startsWith(BgStyle.FILTER_PROGID_START)) {
				// For a part written key='value', the cut skips the key, the equals sign and the
				// opening quote, and leaves off the closing quote. A malformed number makes
				// parseInt or parseFloat throw NumberFormatException.
				progid.mStartColor = Utils.getColorFromStr(temp.substring(BgStyle.FILTER_PROGID_START.length() + 2, temp.length() - 1));
			} else if (temp.startsWith(BgStyle.FILTER_PROGID_END)) {
				progid.mEndColor = Utils.getColorFromStr(temp.substring(BgStyle.FILTER_PROGID_END.length() + 2, temp.length() - 1));
			} else if (temp.startsWith(BgStyle.FILTER_PROGID_TYPE)) {
				progid.mGradientType = Integer.parseInt(temp.substring(BgStyle.FILTER_PROGID_TYPE.length() + 2, temp.length() - 1));
			} else if (temp.startsWith(BgStyle.FILTER_PROGID_ALPHA)) {
				progid.mAlpha = Float.parseFloat(temp.substring(BgStyle.FILTER_PROGID_ALPHA.length() + 2, temp.length() - 1));
			}
		}
		return progid;
	}

	/**
	 * 区域内的渐变色块，起止颜色不全时为null
	 */
	public Shader createShader(Rect zone) {
		if (mStartColor == BgStyle.BG_CLEAR || mEndColor == BgStyle.BG_CLEAR) {
			return null;
		}
		// Type 1 ends the gradient at the top right, so it runs left to right. Any other type ends
		// it at the bottom left, so it runs top to bottom.
		int endX = mGradientType == 1 ? zone.right : zone.left;
		int endY = mGradientType == 1 ? zone.top : zone.bottom;
		return new LinearGradient(zone.left, zone.top, endX, endY, mStartColor, mEndColor, Shader.TileMode.CLAMP);
	}

	public int getAlpha() {
		// Truncates, so an alpha of 0.5 gives 127.
		return (int) (255 * mAlpha);
	}
}
