/*
 * Thread-pool task that reads the offline flow result, passes it to removeFile, reads the flow
 * state as a version, and returns both to a Lua callback that is then disposed.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.EMPThreadPool;

/**
 * 获取离线包文件数据，并返回给Lua
 */
public final class OfflineDataTask extends EMPThreadPool.Task {

    final int callbackId;

    final EMPLua lua;

    public OfflineDataTask(int priority, int callbackId, EMPLua lua) {
        super(priority);

        this.callbackId = callbackId;
        this.lua = lua;
    }

    @Override
    public void doRun() throws Exception {
        String data = AndroidResources.Offline.getFlowResult(null);
        AndroidResources.Offline.removeFile(data, null);
        int version = AndroidResources.Offline.getFlowState(null);
        // A callbackId of 0 means no callback: the file work still runs, but nothing reaches Lua.
        if (callbackId != 0) {
            lua.callbackAndDispose(callbackId, data, version);
        }
    }
}
