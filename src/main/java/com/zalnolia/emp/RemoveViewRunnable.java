/*
 * Runnable that removes one child view from its parent group when it runs.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.ViewGroup;

// 删除组件
public final class RemoveViewRunnable implements Runnable {

	final ViewGroup parent;
	final View child;

	public RemoveViewRunnable(ViewGroup parent, View child) {
		this.parent = parent;
		this.child = child;
	}

	@Override
	public void run() {
		parent.removeView(child);
	}
}
