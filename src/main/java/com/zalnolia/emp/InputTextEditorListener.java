/*
 * Editor action listener that runs an InputText's return-key Lua action when the IME reports next,
 * go or done, and only if such an action is set.
 */
package com.zalnolia.emp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalnolia.emp.gui.atom.InputText;

public class InputTextEditorListener implements TextView.OnEditorActionListener {
	final InputText text;

	public InputTextEditorListener(InputText aText) {

		this.text = aText;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_DONE)) {
			if (text.mReturnKeyAction != null) {
				// 执行回车键对应的lua脚本
				text.mLayout.getEMPRender().doLua(text.mReturnKeyAction, 0, 0);
			}
		}

		// Returning false leaves the action unconsumed, so the platform's default handling for
		// that action still runs.
		return false;
	}

}
