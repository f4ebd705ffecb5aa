/*
 * Runnable that first hides the system soft keyboard for the activity, then closes the custom
 * keyboard through the manager only when a current keyboard helper is set.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;

public class KeyBoardCloseRunnable implements Runnable {

	final RYTKeyboardManager manager;
	final Activity activity;

	public KeyBoardCloseRunnable(RYTKeyboardManager manager, Activity activity) {
		super();
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void run() {
		KeyBoardUtils.closeSoftKeyboard(activity);
		if (RYTKeyboardManager.getCurrentHelper() != null) {
			manager.closeKeyBoard();
		}
	}
}
