/*
 * Button handler for the startup failure alert: any button closes the window whose id the
 * StartupHelloTask holds.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.LuaWindow;

// hello出错对话框的按钮，关闭win容器
class FailureDialogListener implements GUIFactory.GUIEventListener {

	final StartupHelloTask task;

	FailureDialogListener(StartupHelloTask task) {
		this.task = task;
	}

	@Override
	public void onClick(Object self, int buttonIndex) {

		LuaWindow.close(task.windowId);
	}
}
