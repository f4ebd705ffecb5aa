/*
 * Button listener for the upgrade alert: any button closes the Lua window whose id the handshake
 * task holds.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.LuaWindow;

class UpgradeCloseListener implements GUIFactory.GUIEventListener {

	final ClientHelloTask task;

	UpgradeCloseListener(ClientHelloTask task) {
		this.task = task;
	}

	@Override
	public void onClick(Object self, int buttonIndex) {
		LuaWindow.close(task.renderId);
	}
}
