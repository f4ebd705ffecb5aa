/*
 * Runnable that sets an Img's layout params to its drawable's intrinsic width and height, each
 * passed through Utils.screenToOptimal, then requests a layout and a redraw. It needs a drawable
 * already stored on the Img and layout params already set.
 */
package com.zalnolia.emp;

import android.view.ViewGroup;

import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.tool.Utils;

public class ImgSizeAdjuster implements Runnable {
	public ImgSizeAdjuster(Img img) {
		this.img = img;
	}
	final Img img;

	@Override
	public void run() {
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = Utils.screenToOptimal(Img.getDrawable(img).getIntrinsicWidth());
		params.height = Utils.screenToOptimal(Img.getDrawable(img).getIntrinsicHeight());
		img.requestLayout();
		img.invalidate();
	}
}
