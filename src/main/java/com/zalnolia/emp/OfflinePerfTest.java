/*
 * Collects timings of offline loading steps in a shared static map and writes them to files under
 * the SD card root. recordStart stores a start time under a key and recordDuration replaces it
 * with the elapsed milliseconds, so each key needs that order; flush then appends a table of the
 * three listed section names, and writeInfo appends free text lines. All timing and file work also
 * depends on the perf-test switch in config.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflinePerfTest {
	public static HashMap<String, Long> durations = new HashMap<String, Long>();
    private static String[] sectionNames = { "clientHello","parserDesc", "downloadMust"};
	public static boolean enabled = true;
	public static String filePath = FileManager.getSDCardRoot().concat("perfTest/offlinePerfTest.txt");
	public static String infoFilePath = FileManager.getSDCardRoot().concat("perfTest/offlineInfo.txt");
	/**
	 * Fixed at class load, so every block written in one process run shares this tag.
	 */
	public static final String tag = "offlinePerf-" + System.currentTimeMillis();

	public static void flush() {
		if (!enabled)
			return;
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(sectionNames);
		PerfTestLogger.saveToFile(tag, durations, filePath, list);
	}

	public static void recordStart(String info) {
		PerfTestLogger.logStart(tag, info, durations);
	}

	public static void writeInfo(String title, String info) {
		if (!isActive())
			return;
		log("offlineInfo~~~~~~~tag:" + tag + "--filePath:" + infoFilePath + " info" + info);
		try {
			File f = new File(infoFilePath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			FileWriter fWriter = new FileWriter(infoFilePath, true);
			StringBuffer sb = new StringBuffer(title + " : ");
			sb.append(info).append("\n");
			fWriter.write(sb.toString());
			fWriter.close();
		} catch (IOException ex) {
			Utils.printException(ex);
		}
	}

	private static boolean isActive() {
		return EMPConfig.newInstance().isPerfTestOn() && durations != null;
	}

	public static void recordDuration(String info) {
		PerfTestLogger.logDuration(tag, info, durations);
	}

	private static void log(String msg) {
		Utils.printLog("OfflineTestMagager", msg);
	}
}
