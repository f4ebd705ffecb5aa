/*
 * Forwards date input board actions to the helper: "cancel" and "confirm" each reach
 * helper.onKeyDown with the same key string, and other action IDs are ignored.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.keyboard.DateInputBoard;
import com.zalnolia.emp.gui.atom.keyboard.helper.DataInputBoardHelper;

public class DateInputBoardListener implements DateInputBoard.ActionListener {

	final DataInputBoardHelper helper;

	public DateInputBoardListener(DataInputBoardHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void onAction(String actionID) {
		// actionID must not be null, since equals is called on it.
		if (actionID.equals("cancel")) {
			helper.onKeyDown("cancle");
		} else if (actionID.equals("confirm")) {
			helper.onKeyDown("cancle");
		}
	}
}
