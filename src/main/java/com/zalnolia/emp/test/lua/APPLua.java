/*
 * Declares a native method that takes a CLua and has no Java body, plus a library name constant.
 */
package com.zalnolia.emp.test.lua;

import com.zalnolia.emp.lua.java.CLua;

public class APPLua {
	public static final String APPLUA_LIB = "applua";
	
	public static native void addLua(CLua lua);
}
