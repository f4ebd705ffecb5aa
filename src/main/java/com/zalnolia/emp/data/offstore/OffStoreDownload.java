/*
 * Passes offline-package update steps to the static AndroidResources.Offline helper. For a
 * non-zero total, it hands the final upgrade to the render's task runner as an OfflineCallbackTask
 * that carries this object.
 */
package com.zalnolia.emp.data.offstore;

import com.zalnolia.emp.OfflineCallbackTask;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;

/**
 * 离线包下载类
 */
public class OffStoreDownload {

	/**
	 * Used only by startOfflineUpate to queue the upgrade task, so it must be non-null before a
	 * non-zero total arrives.
	 */
	private EMPRender render = null;

	public OffStoreDownload(EMPRender r) {
		this.render = r;
	}

	/***
	 * 强制更新
	 */
	public void downloadMustResource() {
		AndroidResources.Offline.saveEntity(null);
	}

	/**
	 * 离线更新--获取hash
	 */
	public String getHashRes() {
		// Returns the flow version as its String.valueOf text.
		return String.valueOf(AndroidResources.Offline.getFlowVersion());
	}

	/** 离线更新--下载增量hash文件
	 * @param currentLastHash 当前客户端已更新到的最新hash
	 */
	public void requestResourceHash(String storeUrl, String seq,
			int currentLastHash, int latestHash) {
		AndroidResources.Offline.runEntityTask(currentLastHash, latestHash, null);
	}

	/**
	 * 离线更新--下载更新包
	 * 
	 * @param currentStoreHash 当前离线包hash
	 * @param latestStoreHash  该请求到的最大hash
	 */
	public void requestResourceUpdate(int currentStoreHash, int latestStoreHash) {
		AndroidResources.Offline.runSecondaryTask(currentStoreHash, latestStoreHash, null);
	}

	/**
	 * 离线更新--执行离线升级，total为0时直接结束更新
	 */
	public void startOfflineUpate(int hash, int total) {
		// A total of 0 means there is no upgrade work, so the flow managers are released instead
		// of a task being queued.
		if (total == 0) {
			AndroidResources.Offline.releaseFlowManagers();
		} else {
			render.runTask(new OfflineCallbackTask(this, EMPThreadPool.MAX_PRIORITY, hash, total));
		}
	}

}
