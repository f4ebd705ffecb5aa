/*
 * Appends one frame to a FrameAnimation with the callback's frame duration. A missing bitmap
 * becomes an empty ColorDrawable, so every loaded name still yields a frame.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

class FrameAddTask implements Runnable {

	final FrameLoadCallback callback;
	final Bitmap bitmap;

	FrameAddTask(FrameLoadCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (null == bitmap) {
			callback.animation.addFrame(new ColorDrawable(),
					callback.frameDuration);
		} else {
			callback.animation.addFrame(new BitmapDrawable(bitmap),
					callback.frameDuration);
		}
	}

}
