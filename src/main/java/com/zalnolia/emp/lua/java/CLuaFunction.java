/*
 * Wraps an index identifying a Lua function, so that it can pass through Java as a value that
 * getType reports as DATA_TYPE_LUAFUNCTION.
 */
package com.zalnolia.emp.lua.java;

public class CLuaFunction{
	public int mFunctionIndex = 0;
	
	public static CLuaFunction create(int index){
		CLuaFunction func = new CLuaFunction();
		func.mFunctionIndex = index;
		return func;
	}
}
