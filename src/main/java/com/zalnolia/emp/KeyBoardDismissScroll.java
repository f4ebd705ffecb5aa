/*
 * Dismiss listener for the shared date input board popup that reverses a pending scroll. A nonzero
 * mode is scrolled back by its negation on the element through the manager, then reset to 0.
 */
package com.zalnolia.emp;

import android.widget.PopupWindow;

import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;

import org.w3c.dom.Element;

public class KeyBoardDismissScroll implements PopupWindow.OnDismissListener {

	final KeyBoardManager manager;
	final Element element;

	public KeyBoardDismissScroll(KeyBoardManager manager, Element element) {
		super();
		this.manager = manager;
		this.element = element;
	}

	@Override
	public void onDismiss() {
		if (KeyBoardManager.getSharedDateInputBoard().getMode() != 0) {
			manager.scroll(-KeyBoardManager.getSharedDateInputBoard().getMode(), element);
			KeyBoardManager.getSharedDateInputBoard().setMode(0);
		}
	}

}
