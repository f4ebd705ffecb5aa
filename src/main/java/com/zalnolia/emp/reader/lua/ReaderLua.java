/*
 * Names the reader library and declares a native method that takes a CLua instance.
 */
package com.zalnolia.emp.reader.lua;

import com.zalnolia.emp.lua.java.CLua;

public class ReaderLua {

	public final static String READER_LIB = "empreader";

	public native static void addLua(CLua lua);
}
