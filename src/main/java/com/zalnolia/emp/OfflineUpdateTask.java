/*
 * Runs on the EMP thread pool and checks for offline updates. It asks the manager for the update
 * status and then reads hashResult. For 1, 2 or 3 it requests the update, and a non-empty entry id
 * is applied through removeEntry before the prompt is shown. Any other value is logged as up to
 * date; when perf testing is on, perf data is also flushed and an alert shown.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

/**
 * 与后台通信，发起离线更新请求的任务
 */
class OfflineUpdateTask extends EMPThreadPool.Task {

	final OfflineResourceManager2 resourceManager;

	OfflineUpdateTask(OfflineResourceManager2 manager, int priority) {
		super(priority);
		this.resourceManager = manager;
	}

	@Override
	public void doRun() throws Exception {
		resourceManager.getUpdateStatus();
		if (1 != resourceManager.hashResult && 2 != resourceManager.hashResult
				&& 3 != resourceManager.hashResult) {
			if (EMPConfig.newInstance().isPerfTestOn()) {
				OfflinePerfTest.flush();
				resourceManager.render.alert(null,
						EMPTips.getOfflinePromptLatest());
			}
			Utils.printLog("Offline==", "~~~离线资源已最新！！！");
		} else {
			// 更新离线资源
			String entryId = resourceManager.requestResourceUpdate();
			// An empty id skips removeEntry and the prompt.
			if (!Utils.isEmpty(entryId)) {
				resourceManager.removeEntry(entryId);
				resourceManager.showOfflinePrompt();
			}
		}
	}

}
