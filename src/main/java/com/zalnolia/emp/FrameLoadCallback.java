/*
 * Image-load callback for one FrameAnimation frame. It hands the bitmap to the GUI factory as a
 * FrameAddTask, so the frame is added through the factory's task queue.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

class FrameLoadCallback extends SetBg {

	final FrameAnimation animation;

	final GUIFactory guiFactory;
	final int frameDuration;

	FrameLoadCallback(FrameAnimation animation, GUIFactory guiFactory,
			int frameDuration) {
		super();
		this.animation = animation;
		this.guiFactory = guiFactory;
		this.frameDuration = frameDuration;
	}

	@Override
	public void setBgDrawable(boolean set, Bitmap bitmap) {
		guiFactory.addGUITask(new FrameAddTask(this, bitmap));
	}
	
}
