/*
 * Returning false reports each editor action as unhandled, so the TextView's default behavior
 * still runs.
 */
package com.zalnolia.emp;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 不处理任何编辑动作的监听器
 */
public final class NoOpEditorActionListener implements
		TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// 不进行操作
		return false;
	}

}
