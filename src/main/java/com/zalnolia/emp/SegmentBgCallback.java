/*
 * Background-image callback for a segment control. The bitmap becomes the SegmentLayout's
 * background drawable, inset one pixel on the left and right. That drawable is then set as the
 * TextView's left compound drawable with no padding. A null bitmap changes nothing.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.css.SegmentLayout;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

public class SegmentBgCallback extends SetBg {

	final SegmentLayout layout;

	final int width;
	final int height;
	final TextView view;
	final Resources resources;

	public SegmentBgCallback(SegmentLayout layout, int width, int height,
			TextView view, Resources resources) {
		super();
		this.layout = layout;
		this.width = width;
		this.height = height;
		this.view = view;
		this.resources = resources;
	}

	@Override
	public void setBgDrawable(boolean defaultBg, Bitmap bitmap) {
		if (null != bitmap) {
			SegmentLayout.setBackgroundDrawable(layout, new BitmapDrawable(bitmap));
			SegmentLayout.getBackgroundDrawable(layout).setBounds(
					new Rect(1, 0, width - 1, height));
			// On the thread with id 1 the view is updated directly. From any other thread the same
			// update is posted to the activity's UI thread through SegmentDrawTask.
			if (1 == Thread.currentThread().getId()) {
				view.setCompoundDrawables(SegmentLayout.getBackgroundDrawable(layout),
						null, null, null);
				view.setCompoundDrawablePadding(0);
			} else {
				AndroidEMPBuilder.getActivity(resources.getEMPRender())
						.runOnUiThread(new SegmentDrawTask(this));
			}
		}
	}

}
