/*
 * Handles custom keyboard events for an InputPassword. On close it clears focus unless a focus
 * change is in progress. On the "confirm" key it runs the field's return-key Lua action, if one is
 * set.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.keyboard.helper.EMPKeyboardStateListener;

public class InputPasswordKeyboardListener implements
		EMPKeyboardStateListener {
	final InputPassword password;

	public InputPasswordKeyboardListener(InputPassword aPassword) {
		this.password = aPassword;
	}

	@Override
	public void onCloseListener() {
		if (!password.isOnFocusChange()) {
			password.clearOwnFocus();
		}

		// The flag is reset after every close, whichever branch ran.
		password.setOnFocusChange(false);
	}

	@Override
	public void onKeyDown(String keyEvent) {
		if ((password.mReturnKeyAction != null)
				&& (keyEvent.equals("confirm"))) {
			password.mLayout.getEMPRender().doLua(password.mReturnKeyAction, 0,
					0);
		}
	}

	@Override
	public void onOpenListener() {
	}

}
