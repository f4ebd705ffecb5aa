/*
 * Runs on the EMP thread pool to read the offline flow result and deliver it to a Lua callback.
 * doRun chooses how to fetch the result based on the configured offline version and turns a null
 * or empty result into "". It then calls callbackAndDispose on the Lua instance with the given id.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.offstore.OffStoreDownload;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

public class OfflineCallbackTask extends EMPThreadPool.Task {
	final OffStoreDownload download;
	final int luaId;
	final int callbackId;
	EMPConfig config = EMPConfig.newInstance();

	public OfflineCallbackTask(OffStoreDownload download, int lifetime,
			int luaId, int callbackId) {
		super(lifetime);
		this.download = download;
		this.luaId = luaId;
		this.callbackId = callbackId;
	}

	@Override
	public void doRun() throws Exception {
		String offline = null;
		if (config.getOfflineVersion() == 0) {
			offline = AndroidResources.Offline.getFlowResult(null);
		} else if (config.getOfflineVersion() >= 1) {
			int offlineStatus = AndroidResources.Offline.handleEntity(null);
			// For version 1 or later, the flow result is read only when handleEntity reports
			// status 1, 2 or 3. Any other status, or a negative version, leaves the result empty.
			if (1 == offlineStatus || 2 == offlineStatus || 3 == offlineStatus) {
				offline = AndroidResources.Offline.getFlowResult(null);
			}
		}
		offline = Utils.isEmpty(offline) ? "" : offline;
		EMPLua empLua = EMPLuaFactory.getEMPLua(luaId);
		empLua.callbackAndDispose(callbackId, new Object[] { offline });
	}
}
