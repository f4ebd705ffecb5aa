package com.zalnolia.emp.track;

import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

/**
 * Page tracking: maps a page key (the SHA1 of its content) to the page id and records how long
 * the page took to load.
 */
public class EMPTrackPage {

	private static EMPTrackPage instance = null;
	private final HashMap<String, String> pageIds = new HashMap<String, String>();
	private String currentKey = null;
	private long loadStartTime = 0;
	private long loadCompletedTime = 0;

	public static synchronized EMPTrackPage getInstance() {
		if (instance == null) {
			instance = new EMPTrackPage();
		}
		return instance;
	}

	/**
	 * Null for a key that was never put.
	 */
	public synchronized String getPageID(String key) {
		return key == null ? null : pageIds.get(key);
	}

	public synchronized void putPageID(String key, String pageId) {
		pageIds.put(key, pageId);
	}

	public synchronized void initHistoryInfo() {
		currentKey = null;
		loadStartTime = 0;
		loadCompletedTime = 0;
	}

	public synchronized void registerLoadStartTime(String key, long time) {
		currentKey = key;
		loadStartTime = time;
	}

	public synchronized void registerLoadCompletedTime(long time) {
		loadCompletedTime = time;
		Utils.printLog("EMPTrackPage", getPageID(currentKey) + " loaded: " + loadStartTime + " - "
				+ loadCompletedTime);
	}
}
