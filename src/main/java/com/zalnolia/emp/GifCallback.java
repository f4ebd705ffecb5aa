/*
 * GIF listener that pauses the image on frame 1 for as long as gifEnd has not reported a positive
 * total frame count.
 */
package com.zalnolia.emp;

import com.ant.liao.GifListener;
import com.zalnolia.emp.gui.atom.Img;

public class GifCallback implements GifListener {
	final Img img;
	int totalFrames;
	public GifCallback(Img img) {
		this.img = img;
		this.totalFrames = 0;
	}
	@Override
	public void frameCount(int frame) {
		if (0 >= totalFrames && 1 == frame) {
			img.pauseGifAnimation();		
		}
	}
	@Override
	public void gifEnd(int total) {
		totalFrames = total;
	}
	
}
