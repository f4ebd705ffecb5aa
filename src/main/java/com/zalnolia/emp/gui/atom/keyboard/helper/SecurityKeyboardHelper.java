/*
 * Opens one process-wide SecurityKeyboard for a password input; every constructor call fetches it
 * again with the application context into a static field that all helpers share. openKeyboard
 * hides the system keyboard, binds the keyboard to this input and this helper, scrolls the page by
 * the distance the input would fall behind it, then shows it at the bottom of the activity's decor
 * view. isOpened and closeKeyBoard ask the shared keyboard, so they answer for whichever input it
 * was last opened on. mCheckGUIWindow is set by RYTKeyboardManager before openKeyboard.
 */
package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;
import android.view.Gravity;

import com.zalnolia.emp.SecurityKeyboardActionListener;
import com.zalnolia.emp.SecurityKeyboardDismissListener;
import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.keyboard.SecurityKeyboard;

import org.w3c.dom.Element;

/**
 * Opens the shared security keyboard for one password input, scrolling the page so the input
 * stays above it.
 */
public class SecurityKeyboardHelper extends EMPKeyboardHelper {

	private static SecurityKeyboard securityKeyboard = null;
	private final SecurityKeyboard.KEYBOARD_TYPE keyboardType;
	private final boolean ordered;

	public SecurityKeyboardHelper(Activity activity, Element element, InputPassword view,
			SecurityKeyboard.KEYBOARD_TYPE keyboardType, boolean ordered) {
		securityKeyboard = SecurityKeyboard.getInstance(activity.getApplicationContext());
		this.mActivity = activity;
		this.mElement = element;
		this.mView = view;
		this.keyboardType = keyboardType;
		this.ordered = ordered;
	}

	public static SecurityKeyboard getSecurityKeyBoard() {
		return securityKeyboard;
	}

	@Override
	public void closeKeyBoard() {
		securityKeyboard.dismissIfShowing();
	}

	@Override
	public String getKeyBoardName() {
		return "EMPSecurityKeyBoard";
	}

	@Override
	public boolean isOpened() {
		return securityKeyboard.isShowing();
	}

	@Override
	public void openKeyboard() {
		KeyBoardUtils.hideSoftInput(mView, mActivity);
		securityKeyboard.setSecurityView((InputPassword) mView);
		securityKeyboard.setShuffled(ordered);
		securityKeyboard.setKeyboardType(keyboardType);
		// The listeners are replaced on each open, so callbacks reach the helper opened last.
		securityKeyboard.setOnDismissListener(new SecurityKeyboardDismissListener(this));
		securityKeyboard.setTagListener(new SecurityKeyboardActionListener(this));
		// Example: an input whose bottom is at 900 on a 1280-pixel screen, with a 500-pixel
		// keyboard, gives 900 - (1280 - 500) = 120.
		int mode = KeyBoardUtils.computeScrollDistance(mView, mElement, securityKeyboard.getHeight());
		// The same distance is handed to the keyboard; 0 means no scroll was made.
		securityKeyboard.setMode(mode);
		if (mode != 0) {
			KeyBoardUtils.scroll(mode, mElement, mCheckGUIWindow);
		}
		// Shown after the scroll, so the popup never covers the input while the page moves.
		securityKeyboard.showAtLocation(mActivity.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		onOpen();
	}
}
