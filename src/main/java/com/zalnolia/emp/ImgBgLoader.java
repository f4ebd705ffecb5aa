/*
 * Load callback for an Img's background image. On success it stores the bitmap as the Img's
 * drawable, resizes the Img from its Layout, and sets the drawable either directly on thread id 1
 * or through an ImgDrawableUpdater on the UI thread. On failure it requests the Img's failed-src
 * image with an ImgBgFallbackLoader, which reuses this loader's img and resources.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

/**
 * 图片背景加载
 * 
 */
public class ImgBgLoader extends SetBg {
	final Img img;

	final Layout layout;

	final Resources resources;

	public ImgBgLoader(Img aImg, Layout aLayout, Resources aResorces) {
		this.img = aImg;
		this.layout = aLayout;
		this.resources = aResorces;

	}

	@Override
	public void setBgDrawable(boolean loadFromWeb, Bitmap bitmap) {
		// 资源加载成功
		Img.setDrawable(img, new BitmapDrawable(bitmap));
		// 设置宽高
		img.UpdateWH(layout);
		// 设置img的Drawable
		if (Thread.currentThread().getId() == 1)// 是否为UI线程
			img.setImageDrawable(Img.getDrawable(img));
		else {

			AndroidEMPBuilder.getActivity(resources.getEMPRender())
					.runOnUiThread(new ImgDrawableUpdater(this));
		}

	}

	@Override
	public void handleResOnFail(boolean loadFromWeb) {
		// 加载失败图片
		resources.getStyleImage(Img.getFailedSrc(img),
				new ImgBgFallbackLoader(this));
	}

}
