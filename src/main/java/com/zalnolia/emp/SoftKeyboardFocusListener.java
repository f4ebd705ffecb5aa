/*
 * Soft keyboard state listener for one TextView. When the keyboard closes, it clears the view's
 * focus through InputText.clearOwnFocus, but only if the view is focused and is an InputText. Open
 * and focus-change events change nothing.
 */
package com.zalnolia.emp;

import android.view.View;
import android.widget.TextView;

import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.keyboard.SoftKeyboardStateHelper;

/**
 * 虚拟键盘消失时清除文本编辑框的焦点
 */
public final class SoftKeyboardFocusListener implements
		SoftKeyboardStateHelper.SoftKeyboardStateListener {

	final TextView view;

	public SoftKeyboardFocusListener(TextView view) {
		super();
		this.view = view;
	}

	@Override
	public void onKeyboardClosed() {
		// Other TextView types keep their focus when the keyboard closes.
		if (view.isFocused() && view instanceof InputText) {
			((InputText) view).clearOwnFocus();
		}
	}

	@Override
	public void onKeyboardOpened(int height) {
		if (view.isFocused()) {
		}
	}

	@Override
	public void onFocusChanged(View oldView, View newView) {
		// 不进行操作
		return;
	}

}
