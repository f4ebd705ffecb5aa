/*
 * The Lua state behind a com.zalnolia.emp.lua.java.CLua handle (its mState field), shared by
 * libluajava (EMPLua's natives) and the add-on libraries applua and empreader.
 */
#ifndef LUAJAVA_H
#define LUAJAVA_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>

#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>

typedef struct {
	lua_State *L;
	/* Recursive: calls come from several threads, and Lua -> Java -> callback -> Lua re-enters
	 * on one thread. */
	pthread_mutex_t lock;
} EMPState;

static inline EMPState *emp_state(JNIEnv *env, jobject clua) {
	jclass c = (*env)->GetObjectClass(env, clua);
	jfieldID f = (*env)->GetFieldID(env, c, "mState", "J");
	(*env)->DeleteLocalRef(env, c);
	return (EMPState *) (intptr_t) (*env)->GetLongField(env, clua, f);
}

/* Runs a chunk in the state of clua; the add-on libraries register their modules this way, on top
 * of the luajava primitives that openLib registered. */
static inline void emp_run(JNIEnv *env, jobject clua, const char *chunk) {
	EMPState *st = emp_state(env, clua);
	pthread_mutex_lock(&st->lock);
	int top = lua_gettop(st->L);
	if (luaL_dostring(st->L, chunk) != 0) {
		lua_getglobal(st->L, "print");
		lua_pushvalue(st->L, -2);
		lua_pcall(st->L, 1, 0, 0);
	}
	lua_settop(st->L, top);
	pthread_mutex_unlock(&st->lock);
}

#endif
