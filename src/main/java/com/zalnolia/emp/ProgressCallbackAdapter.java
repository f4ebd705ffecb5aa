/*
 * Forwards offline progress to a Lua callback as (total, current), skipped when callbackId is 0.
 * Unlike the one-shot listeners, it uses callback rather than callbackAndDispose.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.lua.EMPLua;

public class ProgressCallbackAdapter implements OfflineLoader.ProgressListener {
	final OfflineController controller;
	final EMPLua lua;
	final int callbackId;

	public ProgressCallbackAdapter(OfflineController controller, int callbackId, EMPLua lua) {
		this.controller = controller;
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void onProgress(int total, int current) {

		if (callbackId != 0) {
			lua.callback(callbackId, total, current);
		}
		
	}
	
}
