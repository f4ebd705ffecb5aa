/*
 * Runs the startup hello exchange as a task, then either shows an alert or reports the session
 * text and offline version to a Lua callback. doRun only constructs ClientHello, and onSuccess
 * reads the result through the static ClientHello.getText. Both alert paths close the window named
 * by windowId when a button is pressed. Neither alert path calls the Lua callback.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

public final class StartupHelloTask extends EMPThreadPool.Task {

	final CLEntity entity;
	final Activity activity;
	final EMPRender render;
	final int windowId;
	final EMPLua lua;
	final int callbackId;

	public StartupHelloTask(int taskId, CLEntity entity, Activity activity,
			EMPRender render, int windowId, EMPLua lua, int callbackId) {
		super(taskId);
		this.entity = entity;
		this.activity = activity;
		this.render = render;
		this.windowId = windowId;
		this.lua = lua;
		this.callbackId = callbackId;
	}

	@Override
	public void doRun() throws Exception {
		// A null entity sends an empty related path.
		String relatedPath = (entity == null) ?  "" : entity.toString();
		new ClientHello(activity, relatedPath, true);
	}

	@Override
	public void onFailure() {
		render.alert(new FailureDialogListener(this), getErrorMessage());
	}

	@Override
	public void onSuccess() {
		// While the app is upgrading, the alert replaces the normal result completely.
		if (HttpManager.mIsAppUpgrading) {

			render.alert(new UpgradeDialogListener(this), EMPTips
							.getHttpAppUpgrading());

		} else {

			// 增加客户端启动次数
			Utils.appStartupTimes();
			String sessionId = ClientHello.getText();
			// The value stays -1 when getFlowVersion throws NumberFormatException.
			int offlineVersion = -1;
			try {
				offlineVersion = AndroidResources.Offline.getFlowVersion();
				// With performance testing on, a version of 0 flushes the perf test and shows the
				// latest-offline prompt.
				if (EMPConfig.newInstance().isPerfTestOn()
						&& offlineVersion == 0) {
					OfflinePerfTest.flush();
					render.alert(null, EMPTips.getOfflinePromptLatest());
				}
			} catch (NumberFormatException e) {
			}
			// This local entity hides the field of the same name.
			CLEntity entity = new CLEntity();

			// 启动HELO报文的返回内容
			entity.put("content", (sessionId == null) ? "" : sessionId);
			// 返回离线升级码。
			entity.put("update", Integer.valueOf(offlineVersion));
			// 无论如何一定要回调
			lua.callbackAndDispose(callbackId, entity);
			// 只有开启推送时才执行
			if (EMPConfig.newInstance().isUsePush()) {
				PushManager.register(render);
			}
		}
	}
}
