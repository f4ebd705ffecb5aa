/*
 * libempreader: ReaderLua.addLua registers the attachment reader module in a Lua state:
 * reader:open(path) -> com.zalnolia.emp.reader.lua.LuaWindow.open(luaIndex, path).
 */
#include "luajava.h"
#if __has_include("com_zalnolia_emp_reader_lua_ReaderLua.h")
#include "com_zalnolia_emp_reader_lua_ReaderLua.h"
#endif

JNIEXPORT void JNICALL Java_com_zalnolia_emp_reader_lua_ReaderLua_addLua(JNIEnv *env, jclass c, jobject clua) {
	emp_run(env, clua,
		"reader = {}\n"
		"function reader:open(path)\n"
		"  luajava.static('com/zalnolia/emp/reader/lua/LuaWindow', 'open', '(@Ljava/lang/String;)V', path)\n"
		"end\n");
}
