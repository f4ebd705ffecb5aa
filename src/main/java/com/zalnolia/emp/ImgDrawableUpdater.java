/*
 * UI-thread Runnable posted by ImgBgLoader that applies the Img's stored drawable and invalidates
 * the Img for a redraw.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.Img;

class ImgDrawableUpdater implements Runnable {
	final ImgBgLoader loader;

	ImgDrawableUpdater(ImgBgLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.img.setImageDrawable(Img.getDrawable(loader.img));
		loader.img.invalidate();

	}

}
