/*
 * On dismissal of the shared security keyboard popup, clears the password field's focus unless its
 * focus-change flag is set. It resets that flag on every dismissal, then reverses any nonzero mode
 * scroll on the element and resets the mode.
 */
package com.zalnolia.emp;

import android.widget.PopupWindow;

import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;

import org.w3c.dom.Element;

public class PasswordKeyboardDismissListener implements PopupWindow.OnDismissListener {

	final KeyBoardManager manager;
	final InputPassword password;
	final Element element;

	public PasswordKeyboardDismissListener(KeyBoardManager manager,
			InputPassword password, Element element) {
		super();
		this.manager = manager;
		this.password = password;
		this.element = element;
	}

	@Override
	public void onDismiss() {
		// The flag suppresses one focus clear at most, because it is reset to false right after.
		if (!password.isOnFocusChange()) {
			password.clearOwnFocus();
		}
		password.setOnFocusChange(false);
		if (KeyBoardManager.getSharedSecurityKeyboard().getMode() != 0) {
			manager.scroll(-KeyBoardManager.getSharedSecurityKeyboard().getMode(), element);
			KeyBoardManager.getSharedSecurityKeyboard().setMode(0);
		}
	}

}
