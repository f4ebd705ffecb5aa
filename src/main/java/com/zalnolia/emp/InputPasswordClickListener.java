/*
 * Click listener that empties an InputPassword through InputPassword.setPasswordText, whichever
 * view was clicked.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.atom.InputPassword;

public class InputPasswordClickListener implements View.OnClickListener {
	final InputPassword password;

	public InputPasswordClickListener(InputPassword aPassword) {
		this.password = aPassword;
	}

	@Override
	public void onClick(View view) {
		InputPassword.setPasswordText(password, "");
	}
}
