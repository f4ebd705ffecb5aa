/*
 * Button handler for the app-upgrading alert: any button closes the StartupHelloTask's window.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.LuaWindow;

// 点了升级对话框的按钮以后，关闭win容器就好
class UpgradeDialogListener implements GUIFactory.GUIEventListener {

	final StartupHelloTask task;

	UpgradeDialogListener(StartupHelloTask task) {
		this.task = task;
	}

	@Override
	public void onClick(Object self, int buttonIndex) {
		LuaWindow.close(task.windowId);
	}
}
