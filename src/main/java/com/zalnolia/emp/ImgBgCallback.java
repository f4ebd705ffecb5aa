/*
 * Image-load callback that wraps the bitmap in a BitmapDrawable, stores it on the Img and shows
 * it. The defaultImg flag is not consulted.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

public class ImgBgCallback extends SetBg {
	
	final Img img;
	public ImgBgCallback(Img img) {
		super();
		this.img = img;
	}

	@Override
	public void setBgDrawable(boolean defaultImg, Bitmap bitmap) {
		Img.setDrawable(img, new BitmapDrawable(bitmap));
		img.setImageDrawable(Img.getDrawable(img));
	}

}
