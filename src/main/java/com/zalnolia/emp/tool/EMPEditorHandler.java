package com.zalnolia.emp.tool;

import android.util.Log;

import java.util.Map;

/**
 * Link to the EMP editor, the desktop development tool: page scripts, styles and logs are sent to
 * it while EMPConfig's editor mode is on. This side writes them to the log under the editor's tag.
 */
public class EMPEditorHandler {

	public enum LogType {
		LUA, LOG, ERROR
	}

	private static final String TAG = "EMPEditor";

	public boolean mUseNewProtocol = false;

	public void sendMessage(String key, Map scripts) {
		Log.d(TAG, key + " scripts: " + scripts);
	}

	public void sendMessage(String key, String slt, Map css, Object images, Map scripts, Object others) {
		Log.d(TAG, key + " slt: " + slt + " css: " + css + " scripts: " + scripts);
	}

	public void sendLog(LogType type, String[] lines) {
		for (String line : lines) {
			Log.d(TAG, type + ": " + line);
		}
	}
}
