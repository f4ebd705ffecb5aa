/*
 * Remembers the keyboard helper opened last, in a static field, so that opening one custom
 * keyboard first closes another that is still showing. openKeyBoard hides the system keyboard and
 * stores the input's window in the helper before the helper opens, so the helper scrolls only
 * inside that window. Close-all work is posted as runnables to the activity's UI thread.
 */
package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;

import com.zalnolia.emp.KeyBoardCloseRunnable;
import com.zalnolia.emp.KeyBoardCloseWindowRunnable;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.gui.dialog.GUIWindow;

/**
 * Keeps one custom keyboard open at a time. The close-all calls may come from any thread and run
 * on the UI thread.
 */
public class RYTKeyboardManager {

	private static RYTKeyboardManager instance = null;
	/**
	 * Static, so every instance and getCurrentHelper see the same helper.
	 */
	private static EMPKeyboardHelper currentHelper = null;

	public static synchronized RYTKeyboardManager getInstance() {
		if (instance == null) {
			instance = new RYTKeyboardManager();
		}
		return instance;
	}

	public static EMPKeyboardHelper getCurrentHelper() {
		return currentHelper;
	}

	public void openKeyBoard(EMPKeyboardHelper helper) {
		// Re-opening the current helper closes nothing, and a closed previous helper is just
		// replaced.
		if (currentHelper != null && currentHelper != helper && currentHelper.isOpened()) {
			currentHelper.closeKeyBoard();
		}
		currentHelper = helper;
		// An already open helper only becomes current; it is not opened again.
		if (!helper.isOpened()) {
			KeyBoardUtils.closeSoftKeyboard(helper.mActivity);
			// This must come before openKeyboard, which passes mCheckGUIWindow to the scroll.
			helper.mCheckGUIWindow = WindowRegistry.findWindowByElement(helper.mElement);
			helper.openKeyboard();
		}
	}

	public void closeKeyBoard(EMPKeyboardHelper helper) {
		if (helper != null && helper.isOpened()) {
			helper.closeKeyBoard();
		}
	}

	public void closeKeyBoard() {
		// Nothing happens when no helper has been opened, since closeKeyBoard(helper) checks for
		// null.
		closeKeyBoard(currentHelper);
	}

	public void closeAllKeyBoard(Activity activity) {
		// Returns at once; the closing runs later on the UI thread.
		activity.runOnUiThread(new KeyBoardCloseRunnable(this, activity));
	}

	public void closeAllKeyBoard(Activity activity, GUIWindow window) {
		activity.runOnUiThread(new KeyBoardCloseWindowRunnable(this, activity, window));
	}
}
