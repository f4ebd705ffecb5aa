package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;
import android.view.View;

import com.zalnolia.emp.gui.dialog.GUIWindow;

import org.w3c.dom.Element;

/**
 * One custom keyboard bound to one input. RYTKeyboardManager opens and closes it; open, close and
 * key results go to the state listener, if one is set.
 */
public abstract class EMPKeyboardHelper {

	public Activity mActivity = null;
	public Element mElement = null;
	public View mView = null;
	/** The window the input sits in; scrolling back on close stays inside it. */
	public GUIWindow mCheckGUIWindow = null;
	private EMPKeyboardStateListener stateListener = null;

	public abstract void closeKeyBoard();

	public abstract String getKeyBoardName();

	public abstract boolean isOpened();

	public abstract void openKeyboard();

	public void setKeyboardStateListener(EMPKeyboardStateListener listener) {
		stateListener = listener;
	}

	public void onOpen() {
		if (stateListener != null) {
			stateListener.onOpenListener();
		}
	}

	public void onClose() {
		if (stateListener != null) {
			stateListener.onCloseListener();
		}
	}

	/**
	 * @param code "confirm" or "cancle"
	 */
	public void onKeyDown(String code) {
		if (stateListener != null) {
			stateListener.onKeyDown(code);
		}
	}
}
