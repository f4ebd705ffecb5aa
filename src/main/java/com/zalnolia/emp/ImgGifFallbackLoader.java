package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

/**
 * Shows the failed-src image as a static bitmap, setting it on the UI thread.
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
		// the failed-src callback may arrive on a loader thread
		AndroidEMPBuilder.getActivity(gifLoader.resources.getEMPRender()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gifLoader.img.setImageDrawable(Img.getDrawable(gifLoader.img));
			}
		});

	}

}
