/*
 * Alert button listener for a failed handshake: any button closes the Lua window whose id the task
 * holds.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.LuaWindow;

class FailureCloseListener implements GUIFactory.GUIEventListener {

	final ClientHelloTask task;

	FailureCloseListener(ClientHelloTask task) {
		this.task = task;
		}

	@Override
	public void onClick(Object self, int buttonIndex) {
		LuaWindow.close(task.renderId);
	}
}
