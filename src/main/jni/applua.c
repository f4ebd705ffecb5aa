/*
 * libapplua: APPLua.addLua adds the app's own Lua objects to a state, through
 * EMPLua.addJavaInterface: native (test.lua.LuaNative: native:openFace(fn)) and share
 * (test.lua.LuaShare: share:shareToWX/WXF/QQ/QZone/Sina(title, desc, url)).
 */
#include "luajava.h"
#if __has_include("com_zalnolia_emp_test_lua_APPLua.h")
#include "com_zalnolia_emp_test_lua_APPLua.h"
#endif

JNIEXPORT void JNICALL Java_com_zalnolia_emp_test_lua_APPLua_addLua(JNIEnv *env, jclass c, jobject clua) {
	emp_run(env, clua,
		"local J, E = luajava, 'com/zalnolia/emp/'\n"
		"local R = 'L' .. E .. 'render/EMPRender;'\n"
		"local render = J.static(E .. 'render/EMPRender', 'get', '(@)' .. R)\n"
		"local lua = J.call(render, 'getEMPLua', '()L' .. E .. 'lua/EMPLua;')\n"
		"local activity = J.static(E .. 'android/AndroidEMPBuilder', 'getActivity', '(' .. R .. ')Landroid/app/Activity;', render)\n"
		"local add = '(Ljava/lang/String;Ljava/lang/Object;)I'\n"
		"J.call(lua, 'addJavaInterface', add, 'native', J.new(E .. 'test/lua/LuaNative', '(' .. R .. ')V', render))\n"
		"J.call(lua, 'addJavaInterface', add, 'share', J.new(E .. 'test/lua/LuaShare', '(Landroid/content/Context;' .. R .. ')V', activity, render))\n");
}
