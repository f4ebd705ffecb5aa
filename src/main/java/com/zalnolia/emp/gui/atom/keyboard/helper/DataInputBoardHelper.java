/*
 * Shows a date-input board for one text view. The constructor fetches the board through
 * getInstance and keeps the activity, element and view. openKeyboard then gives the board the
 * view, the stored date and format, new listeners and a scroll mode before showing it.
 */
package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.zalnolia.emp.DataInputBoardDismissListener;
import com.zalnolia.emp.DateInputBoardListener;
import com.zalnolia.emp.gui.atom.keyboard.DateInputBoard;

import org.w3c.dom.Element;

public class DataInputBoardHelper extends EMPKeyboardHelper {

	/**
	 * Static, so each new helper overwrites it, and getDateInputBoard returns the board from the
	 * latest constructor call.
	 */
	private static DateInputBoard dateInputBoard;
	private String showFormat = "yyyyMMdd";
	/**
	 * Null until setCurrentDateInfo is called, and read only when openKeyboard runs.
	 */
	private String currentDateInfo = null;
	
	public DataInputBoardHelper(Activity mActivity, Element mElement, TextView mView){
		dateInputBoard = DateInputBoard.getInstance(mActivity.getApplicationContext());
		this.mActivity = mActivity;
		this.mElement = mElement;
		this.mView = mView;
	}
	
	public static DateInputBoard getDateInputBoard(){
		return dateInputBoard;
	}
	
	@Override
	public void closeKeyBoard() {
		dateInputBoard.dismissInstance();
	}

	@Override
	public String getKeyBoardName() {
		return "EMPDataKeyBoard";
	}

	@Override
	public boolean isOpened() {
		return dateInputBoard.isShowing();
	}

	@Override
	public void openKeyboard() {
		// If any of the three fields is missing, the board is not shown and onOpen is not called.
		if(mElement == null || mView == null || mActivity == null)
			return;
		dateInputBoard.setTargetView((TextView)mView);
		
		dateInputBoard.setDateFromString(currentDateInfo, showFormat);
		
		dateInputBoard.setOnDismissListener(new DataInputBoardDismissListener(this));
		dateInputBoard.setListener(new DateInputBoardListener(this));
		
		// The mode is derived from the view, the element and the board height, and is also stored
		// on the board.
		int mode = KeyBoardUtils.computeScrollDistance(mView, mElement, dateInputBoard.getHeight());
		dateInputBoard.setMode(mode);
		// Scroll the content only when the keyboard would cover the view
		if (mode != 0) {
			KeyBoardUtils.scroll(mode, mElement);
		}
		dateInputBoard.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		onOpen();
	}
	
	public void setCurrentDateInfo(String str){
		currentDateInfo = str;
	}
	
	public void setShowFormat(String format){
		showFormat = format;
	}
}
