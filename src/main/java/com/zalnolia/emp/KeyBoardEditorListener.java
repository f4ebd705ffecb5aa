package com.zalnolia.emp;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;

/**
 * Editor action listener that returns false for every action, so the TextView applies its default
 * handling.
 */
public class KeyBoardEditorListener implements TextView.OnEditorActionListener {

	final KeyBoardManager manager;

	public KeyBoardEditorListener(KeyBoardManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		return false;
	}

}
