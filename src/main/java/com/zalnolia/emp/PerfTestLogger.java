/*
 * Shared helpers for the perf-test logs: logStart and logDuration keep timings in a caller-owned
 * map, and saveToFile appends them as fixed-width tables between tag header and footer lines. Each
 * public method returns at once when config has the perf-test switch off.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PerfTestLogger {

	/**
	 * Builds one line per section present in durations, skipping absent ones: the name is padded
	 * to 30 characters and the value right-aligned in 6. Example: parserDesc with 1234 gets 20
	 * spaces after the name and 2 before the value; longer text gets no padding.
	 */
	private static StringBuffer formatTable(HashMap<String, Long> durations, String[] sections) {
		StringBuffer text = new StringBuffer();
		//生成节点中的每一行
		for (int i = 0; i < sections.length; i++) {
			if (!durations.containsKey(sections[i])) { // 面板表格中的每一行的名称
				continue;
			}
			text.append("  ").append(sections[i]);
			// 补足整齐的空格
			int remain = 30 - sections[i].length();
			for (int j = 0; j < remain; j++) {
				text.append(" ");
			}
			// 对应列的边框
			text.append("  :        ");
			String time = durations.get(sections[i]).toString();
			remain = 6 - time.length();
			for (int j = 0; j < remain; j++) {
				text.append(" ");
			}
			text.append(time).append("           ;").append(" \n");
		}
		return text;
	}

	public static void log(String msg) {
		if (!isEnabled()) {
			return;
		}
		Utils.printLog("PerfTest", msg);
	}

	public static void logStart(String tag, String info, HashMap<String, Long> durations) {
		if (!isEnabled()) {
			return;
		}
        long currentTime = System.currentTimeMillis();
		log("printStart~~~~~~~~~~~~~~tag:" + tag + " ,info " + info + "  ,time:" + currentTime + " ms ~~~~");
		durations.put(info, currentTime);
	}

	public static void saveToFile(String tag, HashMap<String, Long> durations, String filePath, ArrayList<String[]> sections) {
		if (!isEnabled()) {
			return;
		}
		try {
			log("saveFile~~~~~~~tag:" + tag + "--filePath:" + filePath);
			File f = new File(filePath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			// Opened in append mode, so each save adds a new tagged block after earlier ones.
			FileWriter fWriter = new FileWriter(filePath, true);
			StringBuffer sb = new StringBuffer("------" +tag + "------\n");
			for (String[] section : sections) {
				sb.append(PerfTestLogger.formatTable(durations, section)).append(" \n");
			}
			sb.append("\n").append("------end:" +tag + "------").append("\n").append("\n");
			fWriter.write(sb.toString());
			fWriter.close();
		} catch (IOException ex) {
			Utils.printException(ex);
		}
	}

	private static boolean isEnabled() {
		return EMPConfig.newInstance().isPerfTestOn();
	}

	public static void logDuration(String tag, String info, HashMap<String, Long> durations) {
		if (!isEnabled()) {
			return;
		}
        // Stays -1 when no start was logged for info; the put below replaces the start time with
        // the elapsed value.
        long duration = -1;
        long currentTime = System.currentTimeMillis();
        if (durations.containsKey(info))
            duration = currentTime - durations.get(info);
		log("printDuration~~~~~~~~~~~~~tag:" + tag + " ,info: " + info + "  time:" + duration + " ms ~~~~");
		durations.put(info, duration);
	}
}
