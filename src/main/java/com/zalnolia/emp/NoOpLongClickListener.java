/*
 * Consumes every long click without doing anything else.
 */
package com.zalnolia.emp;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
