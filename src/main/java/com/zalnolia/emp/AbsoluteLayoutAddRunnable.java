/*
 * Wraps one AbsoluteLayout-into-AbsoluteLayout addView call in a Runnable, so the change can be
 * queued and run later on the thread that should make it.
 */
package com.zalnolia.emp;

import android.widget.AbsoluteLayout;

// 子组件加入父组件中
public final class AbsoluteLayoutAddRunnable implements Runnable {

	final AbsoluteLayout parent;
	final AbsoluteLayout child;

	public AbsoluteLayoutAddRunnable(AbsoluteLayout parent,
			AbsoluteLayout child) {
		this.parent = parent;
		this.child = child;
	}

	public void run() {
		parent.addView(child);
	}
}
