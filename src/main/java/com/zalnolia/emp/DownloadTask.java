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
	 * release() runs on every call. A run sets the running flag again (a page load clears it) and
	 * downloads.
	 */
	public void doRun() throws Exception {
		OfflinePerfTest.recordStart("downloadMust");
		OfflinePerfTest.writeInfo(OfflinePerfTest.tag, "----------开始下载-------------");
		this.manager.release();
		// Pending resources are retried before the full download starts.
		this.manager.running = true;
		Utils.printLog("Offline==", "%%%%%%%%%%开始更新离线资源%%%%%%%%%%");
		this.manager.retryPendingResources();
		this.manager.downloadAll(this.params);

	}

	public void onSuccess() {
		this.manager.onDownloadFinished();
	}
}
