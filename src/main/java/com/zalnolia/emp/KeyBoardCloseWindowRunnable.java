/*
 * Runnable that hides the system soft keyboard for the activity and then, only when a current
 * keyboard helper exists, closes the custom keyboard through the manager.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;
import com.zalnolia.emp.gui.dialog.GUIWindow;

public class KeyBoardCloseWindowRunnable implements Runnable {

	final RYTKeyboardManager manager;
	final Activity activity;
	final GUIWindow window;

	public KeyBoardCloseWindowRunnable(RYTKeyboardManager manager,
			Activity activity, GUIWindow window) {
		super();
		this.manager = manager;
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void run() {
		KeyBoardUtils.closeSoftKeyboard(activity);
		if (RYTKeyboardManager.getCurrentHelper() != null) {
			// Stored before closeKeyBoard runs so the close path can see it; a helper's
			// mCheckGUIWindow is what SecurityKeyboardDismissListener passes to
			// KeyBoardUtils.scroll.
			RYTKeyboardManager.getCurrentHelper().mCheckGUIWindow = window;
			manager.closeKeyBoard();
		}
	}

}
