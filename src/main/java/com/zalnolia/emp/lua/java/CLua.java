package com.zalnolia.emp.lua.java;

/**
 * Handle of one Lua state; the native side creates it in open() and keeps the state's address here.
 */
public class CLua {
	public long mState = 0;
}
