/*
 * Runnable that adds one LinearLayout to another; Android's addView throws if the child already
 * has a parent.
 */
package com.zalnolia.emp;

import android.widget.LinearLayout;

// 子组件加入父组件中
public final class LinearLayoutAddRunnable implements Runnable {

	final LinearLayout parent;
	final LinearLayout child;

	public LinearLayoutAddRunnable(LinearLayout parent, LinearLayout child) {
		this.parent = parent;
		this.child = child;
	}

	public void run() {
		parent.addView(child);
	}
}
