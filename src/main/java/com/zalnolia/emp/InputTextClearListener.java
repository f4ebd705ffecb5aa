/*
 * Click listener that clears an InputText by setting its text to the empty string.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.atom.InputText;

public class InputTextClearListener implements View.OnClickListener {
	final InputText text;

	public InputTextClearListener(InputText aText) {
		this.text = aText;
	}

	@Override
	public void onClick(View view) {
		text.setText("");
	}

}
