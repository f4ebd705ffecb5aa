/*
 * Runs a ClientHello handshake as a pooled task and routes the outcome back to a render. On
 * failure it shows an alert whose button closes the Lua window. On success it shows an upgrade
 * alert, or it fires the Lua callback, records startup, loads the returned text and may register
 * for push. onSuccess reads the handshake result through ClientHello's static state, so it relies
 * on doRun having finished first.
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

public final class ClientHelloTask extends EMPThreadPool.Task {

	final CLEntity entity;
	final Activity activity;
	final EMPRender render;
	final int renderId;
	final int callbackId;
	final EMPLua lua;

	public ClientHelloTask(int priority, CLEntity entity, Activity activity, EMPRender render, int renderId, int callbackId, EMPLua lua) {
		super(priority);
		this.entity = entity;
		this.activity = activity;
		this.render =render;
		this.renderId = renderId;
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void doRun() throws Exception {
		// A null entity sends an empty parameter string instead of failing.
		String params = entity == null ? "" : entity.toString();
		new ClientHello(activity, params, false);
	}

	@Override
	public void onFailure() {
		render.alert(new FailureCloseListener(this), getErrorMessage());
	}

	@Override
	public void onSuccess() {
		if (HttpManager.mIsAppUpgrading) {
			render.alert(new UpgradeCloseListener(this), EMPTips.getHttpAppUpgrading());
		} else {
			// 回调
			if(callbackId != 0)
				lua.callbackAndDispose(callbackId);

			Utils.appStartupTimes();
			// Offline resources reset only when the connect count is at most 1 and the config asks
			// for offline updates.
			if (ClientHello.mConnectTimes <= 1 && EMPConfig.newInstance().isUpdateOfflineRes())
				AndroidResources.Offline.resetDefaultFlow();

			String text = ClientHello.getText();
			render.load(text);
			EMPRender.get(renderId).mCache.add(text);
			if (EMPConfig.newInstance().isUsePush())
				PushManager.register(render);
		}
	}
}
