package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

class DownloadTask extends EMPThreadPool.Task {

	final OfflineResourceManager manager;
	final HashMap params;

	DownloadTask(OfflineResourceManager manager, int id, HashMap params) {
		super(id);
		this.manager = manager;
		this.params = params;
	}

	/**
	 * release() runs on every call. The first run only sets the running flag and downloads
	 * nothing.
	 */
	public void doRun() throws Exception {
		OfflinePerfTest.recordStart("downloadMust");
		OfflinePerfTest.writeInfo(OfflinePerfTest.tag, "----------开始下载-------------");
		this.manager.release();
		// Pending resources are retried before the full download starts.
		if(!this.manager.running) {
			this.manager.running = true;
		} else {
			Utils.printLog("Offline==", "%%%%%%%%%%开始更新离线资源%%%%%%%%%%");
			this.manager.retryPendingResources();
			this.manager.downloadAll(this.params);
		}

	}

	public void onSuccess() {
		this.manager.onDownloadFinished();
	}
}
