package com.zalnolia.emp;

/**
 * State shared by the push and pub-sub parts: the user, the pending service command and the Lua
 * callbacks they report to.
 */
public class AppState {
	public static String uid = null;
	public static String userId = null;
	public static String action = null;
	public static String extra = null;
	public static int callbackId = 0;
	public static int luaId = 0;
	public static int pubSubLuaIndex = 0;
	public static int pubSubCallbackId = 0;
}
