/*
 * Keeps the real password in a field and shows only repeated substitutes. addOneInfo and
 * deleteOneInfo, called by the security keyboard, rebuild both through setPasswordText, and
 * getResult returns the real text. Gaining focus opens the keyboard through mKeyBoardManager and
 * losing focus closes it; a click on the focused field opens it again. init creates the keyboard
 * helper, so it must run before the keyboard can open.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Rect;

import com.zalnolia.emp.InputPasswordClickListener;
import com.zalnolia.emp.InputPasswordKeyboardListener;
import com.zalnolia.emp.gui.atom.keyboard.EMPSecurityView;
import com.zalnolia.emp.gui.atom.keyboard.helper.SecurityKeyboardHelper;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * Password input typed on the security keyboard, never on the system one. It shows one
 * substitute character per character typed and keeps the real text to itself.
 */
public class InputPassword extends InputText implements EMPSecurityView {

	private String password = "";
	private String substitute = ControlConfig.InputPassword.DEF_SUBSTITUTE;
	private SecurityKeyboardHelper keyboardHelper = null;
	/** Set when the keyboard closes because focus moved on, so focus is left alone. */
	private boolean onFocusChange = false;

	public InputPassword(Context context) {
		super(context);
		// Keeps the system soft keyboard from appearing when the field takes focus.
		setShowSoftInputOnFocus(false);
	}

	public static void setPasswordText(InputPassword view, String text) {
		view.password = text;
		// Shows one substitute per character, so "12" with a substitute of "*" shows "**".
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			shown.append(view.substitute);
		}
		view.setText(shown);
	}

	@Override
	public void init(Element element) {
		super.init(element);
		String shownChar = element.getAttribute("substitute");
		// An empty attribute keeps the default, and a longer one is cut to its first character.
		if (shownChar.length() > 0) {
			substitute = shownChar.substring(0, 1);
		}
		boolean ordered = ControlConfig.InputPassword.DEF_IS_ORDER;
		if (element.hasAttribute("isorder")) {
			ordered = Utils.parseBoolean(element.getAttribute("isorder"));
		}
		keyboardHelper = new SecurityKeyboardHelper(mActivity, element, this,
				ControlConfig.InputPassword.DEF_KEYBOARD_TYPE, ordered);
		keyboardHelper.setKeyboardStateListener(new InputPasswordKeyboardListener(this));
		if (mClearButton != null) {
			mClearButton.setOnClickListener(new InputPasswordClickListener(this));
		}
		// Takes the text that super.init left in the view as the password and shows substitutes in
		// its place.
		setPasswordText(this, getText().toString());
	}

	public boolean isOnFocusChange() {
		return onFocusChange;
	}

	public void setOnFocusChange(boolean onFocusChange) {
		this.onFocusChange = onFocusChange;
	}

	@Override
	public void addOneInfo(String oneText) {
		setPasswordText(this, password + oneText);
	}

	@Override
	public void deleteOneInfo() {
		if (password.length() > 0) {
			setPasswordText(this, password.substring(0, password.length() - 1));
		}
	}

	@Override
	public String getResult() {
		return password;
	}

	@Override
	public boolean setPropertyByName(String key, String value) {
		if (key.equals("value")) {
			// A null value clears the password. Returning false means no relayout is needed.
			setPasswordText(this, value == null ? "" : value);
			return false;
		}
		return super.setPropertyByName(key, value);
	}

	@Override
	public void selfClick(EMPRender empRender) {
		if (isFocused()) {
			mKeyBoardManager.openKeyBoard(keyboardHelper);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Focus can change before init has created the helper, and then the keyboard is left
		// alone.
		if (keyboardHelper == null) {
			return;
		}
		if (focused) {
			mKeyBoardManager.openKeyBoard(keyboardHelper);
		} else {
			mKeyBoardManager.closeKeyBoard(keyboardHelper);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// the real text is cut with the shown one (reset, maximum length)
		if (password != null && password.length() > text.length()) {
			password = password.substring(0, text.length());
		}
	}
}
