/*
 * When the date input board popup is dismissed, undoes any outstanding scroll of the helper's
 * element, resets the board mode, then tells the helper it closed.
 */
package com.zalnolia.emp;

import android.widget.PopupWindow;

import com.zalnolia.emp.gui.atom.keyboard.helper.DataInputBoardHelper;
import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;

public class DataInputBoardDismissListener implements
		PopupWindow.OnDismissListener {

	final DataInputBoardHelper helper;

	public DataInputBoardDismissListener(DataInputBoardHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void onDismiss() {
		// A nonzero mode is treated as a pending scroll offset: mode 120 scrolls by -120, and
		// resetting to 0 makes a repeated dismiss skip the scroll.
		if (DataInputBoardHelper.getDateInputBoard().getMode() != 0) {
			KeyBoardUtils.scroll(-DataInputBoardHelper.getDateInputBoard().getMode(),helper.mElement);
			DataInputBoardHelper.getDateInputBoard().setMode(0);
		}
		helper.onClose();
	}

}
