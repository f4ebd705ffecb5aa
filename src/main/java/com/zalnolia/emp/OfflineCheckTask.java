/*
 * Runs an offline check for one Lua entity on the thread pool and passes the controller's integer
 * result to a Lua callback. If handleEntity throws, the result sent is -1.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

public class OfflineCheckTask extends EMPThreadPool.Task {

	final OfflineController controller;
	final CLEntity entity;
	final int callbackId;
	final EMPLua lua;

	public OfflineCheckTask(OfflineController controller, int priority, CLEntity entity, int callbackId, EMPLua lua) {
		super(priority);
		this.controller = controller;
		this.entity = entity;
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void doRun() {
		int ret = -1;
		try {
			ret = controller.handleEntity(entity);
		} catch (Exception e) {
			Utils.printException(e);
			ret = -1;
		} finally {
			if (callbackId != 0) {
				lua.callbackAndDispose(callbackId, ret);
			}
		}
		
	}

}
