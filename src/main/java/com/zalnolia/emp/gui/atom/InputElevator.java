/*
 * A label that, when clicked itself, opens an ElevatorBoard popup loaded with its current text, at
 * the bottom center of the screen.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.Gravity;

import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.atom.keyboard.ElevatorBoard;
import com.zalnolia.emp.render.EMPRender;

public class InputElevator extends Label implements GUISelfOnClick{

	private Context context = null;
	
	public InputElevator(Context context) {
		super(context);
		this.context = context;
		setEnabled(true);
	}
	
	
	/**
	 * 弹出框
	 */
	protected ElevatorBoard mDialog = null;

	@Override
	public void selfClick(EMPRender render) {	
		// The popup is created on the first click and reused after that.
		if(mDialog == null){
			mDialog = new ElevatorBoard(context , this);
		}
		mDialog.setDate(this.getText().toString());
		mDialog.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
}
