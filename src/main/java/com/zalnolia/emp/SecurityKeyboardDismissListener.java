/*
 * When the security keyboard popup closes, records on the password view whether it still has
 * focus. It then reverses any nonzero mode scroll of the helper's element within its check window,
 * resets the mode and notifies the helper.
 */
package com.zalnolia.emp;

import android.widget.PopupWindow;

import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.gui.atom.keyboard.helper.SecurityKeyboardHelper;

public class SecurityKeyboardDismissListener implements
		PopupWindow.OnDismissListener {

	final SecurityKeyboardHelper helper;

	public SecurityKeyboardDismissListener(SecurityKeyboardHelper helper) {
		super();
		this.helper = helper;
	}

	/**
	 * helper.mView must be an InputPassword or the cast throws. Its flag becomes true when the
	 * view is not focused, which makes PasswordKeyboardDismissListener skip its focus clear.
	 */
	@Override
	public void onDismiss() {
		((InputPassword) helper.mView).setOnFocusChange(!helper.mView.isFocused());
		if (SecurityKeyboardHelper.getSecurityKeyBoard().getMode() != 0) {
			KeyBoardUtils.scroll(-SecurityKeyboardHelper.getSecurityKeyBoard()
					.getMode(), helper.mElement,helper.mCheckGUIWindow);
			SecurityKeyboardHelper.getSecurityKeyBoard().setMode(0);
		}
		helper.onClose();
	}

}
