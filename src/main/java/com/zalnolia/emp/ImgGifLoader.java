/*
 * Load callback for an Img's GIF data. It stores the bytes on the Img and passes them to
 * setGifImage only when the text built from them starts with "GIF". On failure it loads the
 * failed-src image through ImgGifFallbackLoader.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.gui.atom.Img;

/**
 * 加载GIF图片
 * 
 */
public class ImgGifLoader extends ImageLoadHandler {
	final Img img;
	final Resources resources;

	public ImgGifLoader(Img aImg, Resources aResorces) {
		this.img = aImg;
		this.resources = aResorces;
	}

	/**
	 * 图片加载成功时回调方法
	 */
	@Override
	public void onImageDataLoaded(boolean loadFromWeb, byte[] gifByte) {
		Img.setData(img, gifByte);
		if (Img.getData(img) != null) {
			String str = "";
			// 读取前6位字节，判断图片类型
			for (int i = 0; i < 6 && i < gifByte.length; i++) {
				str = str + (char) gifByte[i];
			}
			// 判断是否为Gif图片
			if (str.startsWith("GIF")) {
				img.setGifImage(Img.getData(img));
			}
		}
	}

	/**
	 * 图片加载失败时回调方法
	 */
	@Override
	public void handleResOnFail(boolean loadFromWeb) {
		// 加载失败，加载默认图片
		resources.getStyleImage(Img.getFailedSrc(img),
				new ImgGifFallbackLoader(this));

	}

}
