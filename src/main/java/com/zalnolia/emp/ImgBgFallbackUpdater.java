/*
 * Runnable that ImgBgFallbackLoader posts to the UI thread. It applies the stored fallback
 * drawable to the loader's Img and invalidates the Img so it redraws.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.Img;

class ImgBgFallbackUpdater implements Runnable {
	final ImgBgFallbackLoader fallbackLoader;

	ImgBgFallbackUpdater(ImgBgFallbackLoader loader) {
		this.fallbackLoader = loader;
	}

	@Override
	public void run() {
		fallbackLoader.loader.img.setImageDrawable(Img
				.getDrawable(fallbackLoader.loader.img));
		fallbackLoader.loader.img.invalidate();
	}

}
