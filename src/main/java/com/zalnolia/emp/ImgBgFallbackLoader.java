/*
 * Receives the failed-src bitmap for an ImgBgLoader's Img and stores it as the Img's drawable. It
 * then shows the drawable directly on thread id 1, or otherwise posts an ImgBgFallbackUpdater to
 * the render activity's UI thread.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

class ImgBgFallbackLoader extends SetBg {
	final ImgBgLoader loader;

	ImgBgFallbackLoader(ImgBgLoader bgLoader) {
		this.loader = bgLoader;
	}

	// 加载失败图片回调方法
	@Override
	public void setBgDrawable(boolean loadFromWeb, Bitmap bitmap) {
		// Unlike the success path in ImgBgLoader, the fallback image does not resize the Img from
		// its layout.
		Img.setDrawable(loader.img, new BitmapDrawable(bitmap));
		// 设置img的Drawable
		if (Thread.currentThread().getId() == 1) {
			loader.img.setImageDrawable(Img.getDrawable(loader.img));
		} else {
			AndroidEMPBuilder.getActivity(loader.resources.getEMPRender())
					.runOnUiThread(new ImgBgFallbackUpdater(this));
		}

	}

}
