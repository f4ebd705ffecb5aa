package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

/**
 * Shows the failed-src image as a static bitmap, setting it on the calling thread.
 */
class ImgGifFallbackLoader extends SetBg {
	final ImgGifLoader gifLoader;

	ImgGifFallbackLoader(ImgGifLoader loader) {
		this.gifLoader = loader;
	}

	// 加载失败图片回调方法
	@Override
	public void setBgDrawable(boolean loadFromWeb, Bitmap bitmap) {
		Img.setDrawable(gifLoader.img, new BitmapDrawable(bitmap));
		gifLoader.img.setImageDrawable(Img.getDrawable(gifLoader.img));

	}

}
