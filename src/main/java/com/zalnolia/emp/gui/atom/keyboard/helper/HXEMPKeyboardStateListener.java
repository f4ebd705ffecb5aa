/*
 * Callbacks for a keyboard opening, closing, and key presses with a result code.
 */
package com.zalnolia.emp.gui.atom.keyboard.helper;

public interface HXEMPKeyboardStateListener {
	
	public void onOpenListener();
	
	public void onCloseListener();
	
	public void onKeyDown(String resultCode);
	
}
