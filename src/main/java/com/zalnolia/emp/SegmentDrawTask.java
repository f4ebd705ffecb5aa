/*
 * Runnable that sets a SegmentBgCallback's background drawable as its TextView's left compound
 * drawable, removes the padding and asks for a redraw.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.css.SegmentLayout;

class SegmentDrawTask implements Runnable {
	final SegmentBgCallback callback;
	SegmentDrawTask(SegmentBgCallback cb) {
		callback = cb;
	}
	@Override
	public void run() {
		callback.view.setCompoundDrawables(SegmentLayout.getBackgroundDrawable(callback.layout),
				null, null, null);
		callback.view.setCompoundDrawablePadding(0);
		callback.view.postInvalidate();
	}
	
}
