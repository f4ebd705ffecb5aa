/*
 * Static logging entry points for native Lua code. The print overloads write to the device log
 * under the tag "CLLog". The printToEditor overloads send the text to the editor console as LUA
 * log entries, and purePrint sends it with the LOG type.
 */
package com.zalnolia.emp.lua.java;

import com.zalnolia.emp.tool.EMPEditorHandler;
import com.zalnolia.emp.tool.Utils;

public class CLLog {
	public static final int JNI_LOG_TYPE_CORP = 2;
	public static final int JNI_LOG_TYPE_DATABASE = 1;

	private static long lastTimestamp = 0L;

	public CLLog() {

	}

	public static void outScreen(int z, int y, String text) {
		// Only y, logged as the type, and the text appear in the message.
		Utils.printLog("CLLog","zzzzzzzz type:" + y + "   message:" + text);
	}

	/**
	 * C控制台打印输出
	 * @param printInt
	 */
	public static void print(int printInt) {
		Utils.printLog("CLLog","C lua log number : " + printInt);
	}

	/**
	 * C控制台打印输出
	 * @param printObj
	 */
	public static void print(Object printObj) {
		Utils.printLog("CLLog","C lua log object :" + printObj);
	}

	/**
	 * C控制台打印输出
	 * @param printStr
	 */
	public static void print(String printStr) {
		Utils.printLog("CLLog","C lua log String: " + printStr);
	}

	/**
	 * 打印输出至编辑器控制台
	 * @param logInt
	 */
	public static void printToEditor(int logInt) {
		Utils.sendLogToEditor(EMPEditorHandler.LogType.LUA, false, new String[] { Integer.toString(logInt) });
	}

	/**
	 * 打印输出至编辑器控制台
	 * @param logObj
	 */
	public static void printToEditor(Object logObj) {
		// logObj must be non-null, because toString() is called on it directly.
		Utils.sendLogToEditor(EMPEditorHandler.LogType.LUA, false, new String[] { logObj.toString() });
	}

	/**
	 * 打印输出至编辑器控制台
	 * @param logStr
	 */
	public static void printToEditor(String logStr) {
		Utils.sendLogToEditor(EMPEditorHandler.LogType.LUA, false, new String[] { logStr });
	}


	/**
	 * 打印输出至编辑器控制台
	 * @param log String
	 */
	public static void purePrint(String log) {
		Utils.sendLogToEditor(EMPEditorHandler.LogType.LOG, false, new String[] { log });
	}
}
