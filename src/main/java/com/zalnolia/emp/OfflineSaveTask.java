/*
 * Background task that resolves the app name for a Lua entity and asks the controller for that
 * entity's flow result. When the result is non-empty, it removes it for that app and reports the
 * app's flow state. Otherwise -2 is reported; a callbackId of 0 suppresses the report.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

public class OfflineSaveTask extends EMPThreadPool.Task {

	final OfflineController controller;
	final CLEntity entity;
	final int callbackId;
	final EMPLua lua;

	public OfflineSaveTask(OfflineController controller, int priority, CLEntity entity, int callbackId, EMPLua lua) {
		super(priority);
		this.controller = controller;
		this.entity = entity;
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void doRun() {
		int ret = -2;
		
		String appName = OfflineController.getAppNameOf(controller,entity);
		
		String uriCmd = controller.getFlowResult(this.entity);
		if (Utils.isEmpty(uriCmd) == false) {
			controller.removeFile(uriCmd, appName);
			ret = controller.getFlowState(appName);
		}
		
		if (callbackId != 0) {
			lua.callbackAndDispose(callbackId, ret);
		}
	}

}
