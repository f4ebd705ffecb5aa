/*
 * Downloads one optional (priority 2) resource on the thread pool and reports a boolean to Lua.
 * doRun resolves the app name, builds the node with OfflineController.loadResource, and looks up
 * the app's OfflineStore. It then attaches the entity's map as extras and reads the data.
 * onSuccess and onFailure each pass the outcome to callbackAndDispose.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

public class OptionalResourceDownloadTask extends EMPThreadPool.Task {
	final OfflineController controller;
	final CLEntity entity;
	final String resourceName;
	final String resourceDir;
	final EMPLua lua;
	final int callbackId;

	/**
	 * Set only in doRun, when readNodeData returns bytes. onSuccess sends this flag, so a null
	 * read is reported as false.
	 */
	boolean succeeded = false;

	public OptionalResourceDownloadTask(OfflineController controller, int priority, CLEntity entity, String resourceName,
			String resourceDir, EMPLua lua, int callbackId) {
		super(priority);
		this.controller = controller;
		this.entity = entity;
		this.resourceName = resourceName;
		this.resourceDir = resourceDir;
		this.lua = lua;
		this.callbackId = callbackId;
	}

	@Override
	public void doRun() throws Exception {
		Utils.printLog("Offline==", "%%%%%%%%%%下载可选资源%%%%%%%%%%");

		String appName = OfflineController.getAppNameOf(controller, entity);
		RequestConfig node = OfflineController.loadResource(controller, resourceName, resourceDir,
				2, appName);
		OfflineStore manager = OfflineController.lookupFlowManager(controller,appName);


		if (manager != null && node != null) {
			node.setExtras(entity == null ? null : entity.toHashMap());
			byte[] bytes = manager.readNodeData(node);
			if (bytes != null) {
				this.succeeded = true;
			}
		} else {
			// A missing store or node ends the run with an exception instead of a false result.
			throw new Exception("可选资源下载失败!");
		}
	}

	@Override
	public void onFailure() {
		lua.callbackAndDispose(callbackId, false);
		Utils.printLog("Offline==", "%%%%%%%%%%可选资源下载出现异常!!!%%%%%%%%%%");
	}

	@Override
	public void onSuccess() {
		lua.callbackAndDispose(callbackId, succeeded);
		if (this.succeeded) {
			Utils.printLog("Offline==", "%%%%%%%%%%可选资源下载成功%%%%%%%%%% = " + resourceDir + "/"
					+ resourceName);
		} else {
			Utils.printLog("Offline==", "%%%%%%%%%%可选资源下载失败%%%%%%%%%% = " + resourceDir + "/"
					+ resourceName);
		}
	}

}
