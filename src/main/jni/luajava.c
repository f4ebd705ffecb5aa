/*
 * libluajava: the Lua 5.1 engine behind com.zalnolia.emp.lua.EMPLua.
 *
 * openLib registers the table luajava, a few generic primitives that RYTL.lua builds the page API on:
 *   luajava.static(class, method, sig, ...)   calls a static Java method
 *   luajava.new(class, sig, ...)              constructs a Java object
 *   luajava.call(object, method, sig, ...)    calls a method of a Java object
 *   luajava.index                             the luaIndex of this state
 *   luajava.object, luajava.element           metatables of Java objects and of element objects
 * sig is a JNI signature in which '@' stands for an int taken from no Lua argument: the luaIndex.
 * Lua arguments are converted by the signature (a function given for an int becomes a callback
 * reference, 0 meaning none), results by CLObjectType's codes; Java objects are userdata holding a
 * global reference. Lua's print goes to CLLog.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "luajava.h"
#if __has_include("com_zalnolia_emp_lua_EMPLua.h")
#include "com_zalnolia_emp_lua_EMPLua.h"
#endif

#define OBJECT_MT "luajava.object"
#define ELEMENT_MT "luajava.element"
#define PROXY_MT "luajava.proxy"
#define REFS "luajava.refs"
#define CLASSES "luajava.classes"
#define INDEX "luajava.index"

enum { STATIC, NEW, CALL };

static JavaVM *vm;
static jobject utf8;
static jclass cString, cBoolean, cDouble, cCLua, cEntity, cType, cFunction, cLuaJava, cLog;
static jmethodID mString, mGetBytes, mToString, mBoolean, mDouble, mCLua, mEntity, mPutInt, mPutKey,
	mReset, mNext, mIndex, mIntKey, mKey, mValue, mGetType, mToBoolean, mToDouble, mToFloat,
	mToInteger, mToFunction, mCreate, mLuaJava, mPutD, mPutZ, mPutS, mPutE, mPutF, mPutO, mObjectIndex,
	mPrint;
static jfieldID fState;

static JNIEnv *jenv(void) {
	JNIEnv *env;
	(*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
	return env;
}

static EMPState *state(JNIEnv *env, jobject clua) {
	return (EMPState *) (intptr_t) (*env)->GetLongField(env, clua, fState);
}

static int luaindex(lua_State *L) {
	lua_getfield(L, LUA_REGISTRYINDEX, INDEX);
	int i = lua_tointeger(L, -1);
	lua_pop(L, 1);
	return i;
}

/* ---- strings (UTF-8 both ways) ---- */

static jstring to_jstring(JNIEnv *env, const char *s, size_t n) {
	jbyteArray b = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
	jstring r = (*env)->NewObject(env, cString, mString, b, utf8);
	(*env)->DeleteLocalRef(env, b);
	return r;
}

static jstring top_jstring(JNIEnv *env, lua_State *L) {
	size_t n;
	const char *s = lua_tolstring(L, -1, &n);
	if (s == NULL) {
		s = "(error object is not a string)";
		n = strlen(s);
	}
	return to_jstring(env, s, n);
}

static void push_jstring(JNIEnv *env, lua_State *L, jstring s) {
	if (s == NULL) {
		lua_pushnil(L);
		return;
	}
	jbyteArray b = (*env)->CallObjectMethod(env, s, mGetBytes, utf8);
	jsize n = (*env)->GetArrayLength(env, b);
	jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
	lua_pushlstring(L, (const char *) p, n);
	(*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
	(*env)->DeleteLocalRef(env, b);
}

/* Writes o.toString() into buf. */
static void describe(JNIEnv *env, jobject o, char *buf, size_t n) {
	jstring s = (*env)->CallObjectMethod(env, o, mToString);
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	(*env)->DeleteLocalRef(env, s);
}

/* A pending Java exception becomes the text in err; returns 1 if there was one. */
static int exception(JNIEnv *env, char *err, size_t n) {
	jthrowable t = (*env)->ExceptionOccurred(env);
	if (t == NULL) return 0;
	(*env)->ExceptionClear(env);
	describe(env, t, err, n);
	(*env)->DeleteLocalRef(env, t);
	return 1;
}

/* ---- Java objects as userdata ---- */

static void push_object(JNIEnv *env, lua_State *L, jobject o, const char *mt) {
	jobject *u = lua_newuserdata(L, sizeof(jobject));
	*u = (*env)->NewGlobalRef(env, o);
	luaL_getmetatable(L, mt);
	lua_setmetatable(L, -2);
}

/* The Java object held by the userdata at i, or NULL. */
static jobject to_object(lua_State *L, int i) {
	jobject *u = lua_touserdata(L, i);
	if (u == NULL || lua_islightuserdata(L, i) || !lua_getmetatable(L, i)) return NULL;
	lua_getfield(L, -1, "__java");
	int ours = lua_toboolean(L, -1);
	lua_pop(L, 2);
	return ours ? *u : NULL;
}

static int object_gc(lua_State *L) {
	jobject *u = lua_touserdata(L, 1);
	(*jenv())->DeleteGlobalRef(jenv(), *u);
	return 0;
}

static int object_eq(lua_State *L) {
	lua_pushboolean(L, (*jenv())->IsSameObject(jenv(), to_object(L, 1), to_object(L, 2)));
	return 1;
}

static int object_tostring(lua_State *L) {
	JNIEnv *env = jenv();
	jstring s = (*env)->CallObjectMethod(env, to_object(L, 1), mToString);
	(*env)->ExceptionClear(env);
	push_jstring(env, L, s);
	(*env)->DeleteLocalRef(env, s);
	return 1;
}

/* ---- callback references (a table in the registry; 0 is never a reference) ---- */

static int make_ref(lua_State *L, int i) {
	lua_pushvalue(L, i);
	lua_getfield(L, LUA_REGISTRYINDEX, REFS);
	lua_insert(L, -2);
	int r = luaL_ref(L, -2);
	lua_pop(L, 1);
	return r;
}

static void push_ref(lua_State *L, int ref) {
	lua_getfield(L, LUA_REGISTRYINDEX, REFS);
	lua_rawgeti(L, -1, ref);
	lua_remove(L, -2);
}

/* ---- values: Java -> Lua by CLObjectType, Lua -> Java ---- */

static void push_java(JNIEnv *env, lua_State *L, jobject o);

static void push_entity(JNIEnv *env, lua_State *L, jobject e) {
	lua_newtable(L);
	if (!lua_checkstack(L, 4)) return;
	(*env)->CallVoidMethod(env, e, mReset);
	while ((*env)->CallBooleanMethod(env, e, mNext)) {
		jint i = (*env)->CallIntMethod(env, e, mIndex);
		jint k = (*env)->CallIntMethod(env, e, mIntKey, i);
		if (k != -1) {
			lua_pushinteger(L, k);
		} else {
			jstring key = (*env)->CallObjectMethod(env, e, mKey, i);
			if (key != NULL) push_jstring(env, L, key);
			else lua_pushinteger(L, lua_objlen(L, -1) + 1);
			(*env)->DeleteLocalRef(env, key);
		}
		jobject v = (*env)->CallObjectMethod(env, e, mValue, i);
		push_java(env, L, v);
		(*env)->DeleteLocalRef(env, v);
		lua_rawset(L, -3);
	}
}

static void push_java(JNIEnv *env, lua_State *L, jobject o) {
	switch (o == NULL ? 0 : (*env)->CallStaticIntMethod(env, cType, mGetType, o)) {
	case 0: lua_pushnil(L); break;
	case 1: lua_pushboolean(L, (*env)->CallStaticIntMethod(env, cType, mToBoolean, o)); break;
	case 3: case 10: lua_pushnumber(L, (*env)->CallStaticDoubleMethod(env, cType, mToDouble, o)); break;
	case 11: lua_pushnumber(L, (*env)->CallStaticFloatMethod(env, cType, mToFloat, o)); break;
	case 12: lua_pushinteger(L, (*env)->CallStaticIntMethod(env, cType, mToInteger, o)); break;
	case 4: push_jstring(env, L, o); break;
	case 5: push_entity(env, L, o); break;
	case 13: push_object(env, L, o, ELEMENT_MT); break;
	case 14: push_ref(L, (*env)->CallStaticIntMethod(env, cType, mToFunction, o)); break;
	default: push_object(env, L, o, OBJECT_MT);
	}
}

static jobject to_java(JNIEnv *env, lua_State *L, int i);

/* A table as CLEntity: the array part first, in order, then the other keys. */
static jobject to_entity(JNIEnv *env, lua_State *L, int i) {
	if (i < 0) i = lua_gettop(L) + i + 1;
	jobject e = (*env)->NewObject(env, cEntity, mEntity);
	int n = lua_objlen(L, i);
	if (!lua_checkstack(L, 4)) return e;
	for (int k = 1; k <= n; k++) {
		lua_rawgeti(L, i, k);
		jobject v = to_java(env, L, -1);
		(*env)->CallVoidMethod(env, e, mPutInt, k, v);
		(*env)->DeleteLocalRef(env, v);
		lua_pop(L, 1);
	}
	lua_pushnil(L);
	while (lua_next(L, i)) {
		int t = lua_type(L, -2);
		lua_Number d = lua_tonumber(L, -2);
		if (t == LUA_TNUMBER && d == (int) d && (d < 1 || d > n)) {
			jobject v = to_java(env, L, -1);
			(*env)->CallVoidMethod(env, e, mPutInt, (jint) d, v);
			(*env)->DeleteLocalRef(env, v);
		} else if (t == LUA_TSTRING || (t == LUA_TNUMBER && d != (int) d)) {
			lua_pushvalue(L, -2);
			size_t kn;
			const char *ks = lua_tolstring(L, -1, &kn);
			jstring key = to_jstring(env, ks, kn);
			lua_pop(L, 1);
			jobject v = to_java(env, L, -1);
			(*env)->CallVoidMethod(env, e, mPutKey, key, v);
			(*env)->DeleteLocalRef(env, v);
			(*env)->DeleteLocalRef(env, key);
		}
		lua_pop(L, 1);
	}
	return e;
}

static jobject to_java(JNIEnv *env, lua_State *L, int i) {
	size_t n;
	const char *s;
	jobject o;
	switch (lua_type(L, i)) {
	case LUA_TBOOLEAN:
		return (*env)->CallStaticObjectMethod(env, cBoolean, mBoolean, (jboolean) lua_toboolean(L, i));
	case LUA_TNUMBER:
		return (*env)->CallStaticObjectMethod(env, cDouble, mDouble, (jdouble) lua_tonumber(L, i));
	case LUA_TSTRING:
		s = lua_tolstring(L, i, &n);
		return to_jstring(env, s, n);
	case LUA_TTABLE:
		return to_entity(env, L, i);
	case LUA_TFUNCTION:
		return (*env)->CallStaticObjectMethod(env, cFunction, mCreate, make_ref(L, i));
	case LUA_TUSERDATA:
		o = to_object(L, i);
		return o == NULL ? NULL : (*env)->NewLocalRef(env, o);
	}
	return NULL;
}

/* ---- the primitives ---- */

/* The class of a JNI name ("a/b/C", "[B"), kept in a registry table as a global reference. */
static jclass find_class(JNIEnv *env, lua_State *L, const char *name, size_t n) {
	lua_getfield(L, LUA_REGISTRYINDEX, CLASSES);
	lua_pushlstring(L, name, n);
	lua_rawget(L, -2);
	jclass c = lua_touserdata(L, -1);
	lua_pop(L, 1);
	if (c == NULL) {
		lua_pushlstring(L, name, n);
		jclass l = (*env)->FindClass(env, lua_tostring(L, -1));
		if (l != NULL) {
			c = (*env)->NewGlobalRef(env, l);
			(*env)->DeleteLocalRef(env, l);
			lua_pushlightuserdata(L, c);
			lua_rawset(L, -3);
		} else {
			(*env)->ExceptionClear(env);
			lua_pop(L, 1);
		}
	}
	lua_pop(L, 1);
	return c;
}

/* The class named by an object descriptor "La/b/C;" or "[...". */
static jclass desc_class(JNIEnv *env, lua_State *L, const char *d, size_t n) {
	return *d == 'L' ? find_class(env, L, d + 1, n - 2) : find_class(env, L, d, n);
}

/* Lua argument i as an object of descriptor d (n chars); NULL and a message in err if it is not one. */
static jobject to_param(JNIEnv *env, lua_State *L, int i, const char *d, size_t n, char *err, size_t en) {
	jobject o = NULL;
	int t = lua_type(L, i);
	if (t == LUA_TNONE || t == LUA_TNIL) return NULL;
	if (n == 18 && !strncmp(d, "Ljava/lang/String;", n) && (t == LUA_TSTRING || t == LUA_TNUMBER)) {
		size_t sn;
		const char *s = lua_tolstring(L, i, &sn);
		return to_jstring(env, s, sn);
	}
	if (n == 2 && !strncmp(d, "[B", 2) && t == LUA_TSTRING) {
		size_t sn;
		const char *s = lua_tolstring(L, i, &sn);
		o = (*env)->NewByteArray(env, sn);
		(*env)->SetByteArrayRegion(env, o, 0, sn, (const jbyte *) s);
		return o;
	}
	if (d[0] == '[' && (d[1] == 'L' || d[1] == '[') && t == LUA_TTABLE) {
		int len = lua_objlen(L, i);
		jclass c = desc_class(env, L, d + 1, n - 1);
		if (c == NULL) {
			snprintf(err, en, "class %.*s not found", (int) n, d);
			return NULL;
		}
		o = (*env)->NewObjectArray(env, len, c, NULL);
		for (int k = 1; k <= len; k++) {
			lua_rawgeti(L, i, k);
			jobject v = to_java(env, L, -1);
			lua_pop(L, 1);
			(*env)->SetObjectArrayElement(env, o, k - 1, v);
			(*env)->DeleteLocalRef(env, v);
			if (exception(env, err, en)) return NULL;
		}
		return o;
	}
	o = to_java(env, L, i);
	if (o != NULL && strncmp(d, "Ljava/lang/Object;", n)) {
		jclass c = desc_class(env, L, d, n);
		if (c == NULL || !(*env)->IsInstanceOf(env, o, c)) {
			snprintf(err, en, "bad argument (%.*s expected, got %s)", (int) n, d, luaL_typename(L, i));
			return NULL;
		}
	}
	return o;
}

/* Pushes the result r of return descriptor d: object arrays become tables. */
static void push_result(JNIEnv *env, lua_State *L, jobject r, const char *d) {
	if (r != NULL && d[0] == '[' && (d[1] == 'L' || d[1] == '[')) {
		jsize len = (*env)->GetArrayLength(env, r);
		lua_createtable(L, len, 0);
		for (jsize k = 0; k < len; k++) {
			jobject v = (*env)->GetObjectArrayElement(env, r, k);
			push_java(env, L, v);
			(*env)->DeleteLocalRef(env, v);
			lua_rawseti(L, -2, k + 1);
		}
	} else {
		push_java(env, L, r);
	}
}

#define JCALL(T) (kind == STATIC ? (*env)->CallStatic##T##MethodA(env, cls, mid, v) \
		: (*env)->Call##T##MethodA(env, self, mid, v))

/* Does the call; returns the number of results, or -1 with a message in err. */
static int invoke(JNIEnv *env, lua_State *L, int kind, const char *name, const char *sig, char *err, size_t en) {
	char jsig[512];
	jvalue v[32];
	jobject self = NULL;
	jclass cls;
	jmethodID mid;
	size_t sl;
	int n = 0, arg = kind == NEW ? 3 : 4;
	if (strlen(sig) >= sizeof jsig || sig[0] != '(') {
		snprintf(err, en, "bad signature %s", sig);
		return -1;
	}
	for (sl = 0; sig[sl]; sl++) jsig[sl] = sig[sl] == '@' ? 'I' : sig[sl];
	jsig[sl] = 0;
	if (kind == CALL) {
		self = to_object(L, 1);
		if (self == NULL) {
			snprintf(err, en, "%s: not a Java object", name);
			return -1;
		}
		cls = (*env)->GetObjectClass(env, self);
	} else {
		const char *c = lua_tostring(L, 1);
		cls = find_class(env, L, c, strlen(c));
		if (cls == NULL) {
			(*env)->ExceptionClear(env);
			snprintf(err, en, "class %s not found", c);
			return -1;
		}
	}
	mid = kind == STATIC ? (*env)->GetStaticMethodID(env, cls, name, jsig)
		: (*env)->GetMethodID(env, cls, name, jsig);
	if (mid == NULL) {
		(*env)->ExceptionClear(env);
		snprintf(err, en, "method %s%s not found", name, jsig);
		return -1;
	}
	const char *p = sig + 1;
	while (*p != ')' && *p) {
		const char *q = p;
		while (*q == '[') q++;
		if (*q == 'L') q = strchr(q, ';');
		if (q == NULL || n == 32) {
			snprintf(err, en, "bad signature %s", sig);
			return -1;
		}
		q++;
		switch (*p) {
		case '@': v[n].i = luaindex(L); break;
		case 'Z': v[n].z = lua_toboolean(L, arg++); break;
		case 'B': v[n].b = (jbyte) lua_tointeger(L, arg++); break;
		case 'C': v[n].c = (jchar) lua_tointeger(L, arg++); break;
		case 'S': v[n].s = (jshort) lua_tointeger(L, arg++); break;
		case 'I':
			if (lua_isfunction(L, arg)) v[n].i = make_ref(L, arg);
			else if (lua_isboolean(L, arg)) v[n].i = lua_toboolean(L, arg);
			else v[n].i = (jint) lua_tonumber(L, arg);
			arg++;
			break;
		case 'J': v[n].j = (jlong) lua_tonumber(L, arg++); break;
		case 'F': v[n].f = (jfloat) lua_tonumber(L, arg++); break;
		case 'D': v[n].d = lua_tonumber(L, arg++); break;
		default:
			v[n].l = to_param(env, L, arg++, p, q - p, err, en);
			if (*err) return -1;
		}
		n++;
		p = q;
	}
	jobject r = NULL;
	switch (kind == NEW ? 'N' : p[1]) {
	case 'N': r = (*env)->NewObjectA(env, cls, mid, v); break;
	case 'V': JCALL(Void); break;
	case 'Z': lua_pushboolean(L, JCALL(Boolean)); break;
	case 'I': lua_pushinteger(L, JCALL(Int)); break;
	case 'J': lua_pushnumber(L, JCALL(Long)); break;
	case 'F': lua_pushnumber(L, JCALL(Float)); break;
	case 'D': lua_pushnumber(L, JCALL(Double)); break;
	case 'L': case '[': r = JCALL(Object); break;
	default:
		snprintf(err, en, "unsupported return type in %s", sig);
		return -1;
	}
	if (exception(env, err, en)) return -1;
	if (kind == NEW || p[1] == 'L' || p[1] == '[') push_result(env, L, r, p + 1);
	return p[1] == 'V' && kind != NEW ? 0 : 1;
}

static int primitive(lua_State *L, int kind) {
	JNIEnv *env = jenv();
	char err[1024] = "";
	const char *name = kind == NEW ? "<init>" : luaL_checkstring(L, 2);
	const char *sig = luaL_checkstring(L, kind == NEW ? 2 : 3);
	if (kind != CALL) luaL_checkstring(L, 1);
	if ((*env)->PushLocalFrame(env, 64) < 0) return luaL_error(L, "out of memory");
	int r = invoke(env, L, kind, name, sig, err, sizeof err);
	(*env)->PopLocalFrame(env, NULL);
	if (r < 0) return luaL_error(L, "%s", err);
	return r;
}

static int l_static(lua_State *L) { return primitive(L, STATIC); }
static int l_new(lua_State *L) { return primitive(L, NEW); }
static int l_call(lua_State *L) { return primitive(L, CALL); }

/* print(...) -> CLLog.print(String), the values separated by tabs as Lua's own print does. */
static int l_print(lua_State *L) {
	JNIEnv *env = jenv();
	int n = lua_gettop(L);
	luaL_Buffer b;
	lua_getglobal(L, "tostring");
	luaL_buffinit(L, &b);
	for (int i = 1; i <= n; i++) {
		if (i > 1) luaL_addchar(&b, '\t');
		lua_pushvalue(L, n + 1);
		lua_pushvalue(L, i);
		lua_call(L, 1, 1);
		luaL_addvalue(&b);
	}
	luaL_pushresult(&b);
	jstring s = top_jstring(env, L);
	(*env)->CallStaticVoidMethod(env, cLog, mPrint, s);
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, s);
	return 0;
}

/* addJavaInterface objects: alias:m(a, b) -> CLuaJava.objectIndex(luaIndex, o, "m", args). */
static int proxy_call(lua_State *L) {
	JNIEnv *env = jenv();
	char err[1024] = "";
	int first = lua_rawequal(L, 1, lua_upvalueindex(1)) ? 2 : 1;
	if ((*env)->PushLocalFrame(env, 64) < 0) return luaL_error(L, "out of memory");
	jobject args = (*env)->NewObject(env, cLuaJava, mLuaJava);
	for (int i = lua_gettop(L); i >= first; i--) { /* CLuaJava.toArray reverses the list */
		jobject o = NULL;
		switch (lua_type(L, i)) {
		case LUA_TNUMBER: (*env)->CallVoidMethod(env, args, mPutD, (jdouble) lua_tonumber(L, i)); break;
		case LUA_TBOOLEAN: (*env)->CallVoidMethod(env, args, mPutZ, (jboolean) lua_toboolean(L, i)); break;
		case LUA_TSTRING: o = to_java(env, L, i); (*env)->CallVoidMethod(env, args, mPutS, o); break;
		case LUA_TTABLE: o = to_java(env, L, i); (*env)->CallVoidMethod(env, args, mPutE, o); break;
		case LUA_TFUNCTION: o = to_java(env, L, i); (*env)->CallVoidMethod(env, args, mPutF, o); break;
		default: o = to_java(env, L, i); (*env)->CallVoidMethod(env, args, mPutO, o);
		}
		(*env)->DeleteLocalRef(env, o);
	}
	jstring m = to_jstring(env, lua_tostring(L, lua_upvalueindex(2)), lua_objlen(L, lua_upvalueindex(2)));
	jobject r = (*env)->CallStaticObjectMethod(env, cLuaJava, mObjectIndex, luaindex(L),
			to_object(L, lua_upvalueindex(1)), m, args);
	if (!exception(env, err, sizeof err)) push_java(env, L, r);
	(*env)->PopLocalFrame(env, NULL);
	if (*err) return luaL_error(L, "%s", err);
	return 1;
}

static int proxy_index(lua_State *L) {
	lua_settop(L, 2);
	lua_pushcclosure(L, proxy_call, 2);
	return 1;
}

static void new_metatable(lua_State *L, const char *name) {
	luaL_newmetatable(L, name);
	lua_pushboolean(L, 1);
	lua_setfield(L, -2, "__java");
	lua_pushcfunction(L, object_gc);
	lua_setfield(L, -2, "__gc");
	lua_pushcfunction(L, object_eq);
	lua_setfield(L, -2, "__eq");
	lua_pushcfunction(L, object_tostring);
	lua_setfield(L, -2, "__tostring");
}

/* ---- EMPLua's natives ---- */

#define ENTER(clua) EMPState *st = state(env, clua); lua_State *L = st->L; \
	pthread_mutex_lock(&st->lock); int top = lua_gettop(L)
#define LEAVE() lua_settop(L, top); pthread_mutex_unlock(&st->lock)

JNIEXPORT jobject JNICALL Java_com_zalnolia_emp_lua_EMPLua_open(JNIEnv *env, jobject thiz) {
	EMPState *st = calloc(1, sizeof *st);
	pthread_mutexattr_t a;
	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&st->lock, &a);
	pthread_mutexattr_destroy(&a);
	st->L = luaL_newstate();
	jobject h = (*env)->NewObject(env, cCLua, mCLua);
	(*env)->SetLongField(env, h, fState, (jlong) (intptr_t) st);
	return h;
}

JNIEXPORT void JNICALL Java_com_zalnolia_emp_lua_EMPLua_openLib(JNIEnv *env, jobject thiz, jobject clua, jint id) {
	static const luaL_Reg lib[] = { { "static", l_static }, { "new", l_new }, { "call", l_call }, { NULL, NULL } };
	ENTER(clua);
	luaL_openlibs(L);
	lua_newtable(L);
	lua_setfield(L, LUA_REGISTRYINDEX, REFS);
	lua_newtable(L);
	lua_setfield(L, LUA_REGISTRYINDEX, CLASSES);
	lua_pushinteger(L, id);
	lua_setfield(L, LUA_REGISTRYINDEX, INDEX);
	luaL_register(L, "luajava", lib);
	lua_pushinteger(L, id);
	lua_setfield(L, -2, "index");
	new_metatable(L, OBJECT_MT);
	lua_setfield(L, -2, "object");
	new_metatable(L, ELEMENT_MT);
	lua_setfield(L, -2, "element");
	new_metatable(L, PROXY_MT);
	lua_pushcfunction(L, proxy_index);
	lua_setfield(L, -2, "__index");
	lua_register(L, "print", l_print);
	LEAVE();
}

/* Runs the chunk on top of the stack; returns null or the error text. */
static jstring run(JNIEnv *env, lua_State *L, int loaded) {
	if (loaded == 0 && lua_pcall(L, 0, 0, 0) == 0) return NULL;
	return top_jstring(env, L);
}

JNIEXPORT jstring JNICALL Java_com_zalnolia_emp_lua_EMPLua_doString(JNIEnv *env, jobject thiz, jobject clua, jstring chunk) {
	ENTER(clua);
	push_jstring(env, L, chunk);
	size_t n;
	const char *s = lua_tolstring(L, -1, &n);
	jstring r = run(env, L, luaL_loadbuffer(L, s, n, s));
	LEAVE();
	return r;
}

JNIEXPORT jstring JNICALL Java_com_zalnolia_emp_lua_EMPLua_doBuffer(JNIEnv *env, jobject thiz, jobject clua, jstring ns, jbyteArray data) {
	ENTER(clua);
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
	lua_pushlstring(L, (const char *) p, n);
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
	if (ns != NULL) {
		lua_pushliteral(L, "@");
		push_jstring(env, L, ns);
		lua_concat(L, 2);
	} else {
		lua_pushvalue(L, -1);
	}
	jstring r = run(env, L, luaL_loadbuffer(L, lua_tostring(L, -2), n, lua_tostring(L, -1)));
	LEAVE();
	return r;
}

/* Pushes the elements of params (may be null) converted by CLObjectType; returns how many. */
static jsize push_params(JNIEnv *env, lua_State *L, jobjectArray params) {
	jsize n = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
	lua_checkstack(L, n + 1);
	for (jsize i = 0; i < n; i++) {
		jobject o = (*env)->GetObjectArrayElement(env, params, i);
		push_java(env, L, o);
		(*env)->DeleteLocalRef(env, o);
	}
	return n;
}

/* fn(params...) for the function kept under ref; an unknown ref calls nothing. */
JNIEXPORT jstring JNICALL Java_com_zalnolia_emp_lua_EMPLua_callback(JNIEnv *env, jobject thiz, jobject clua, jint ref, jobjectArray params) {
	jstring r = NULL;
	ENTER(clua);
	push_ref(L, ref);
	if (lua_isfunction(L, -1)) {
		jsize n = push_params(env, L, params);
		if (lua_pcall(L, n, 0, 0) != 0) r = top_jstring(env, L);
	}
	LEAVE();
	return r;
}

/* fn(table, size) for the function kept under ref. */
JNIEXPORT jstring JNICALL Java_com_zalnolia_emp_lua_EMPLua_callbackTable(JNIEnv *env, jobject thiz, jobject clua, jint ref, jint size, jobject table) {
	jstring r = NULL;
	ENTER(clua);
	push_ref(L, ref);
	if (lua_isfunction(L, -1)) {
		push_java(env, L, table);
		lua_pushinteger(L, size);
		if (lua_pcall(L, 2, 0, 0) != 0) r = top_jstring(env, L);
	}
	LEAVE();
	return r;
}

JNIEXPORT void JNICALL Java_com_zalnolia_emp_lua_EMPLua_disposeCallback(JNIEnv *env, jobject thiz, jobject clua, jint ref) {
	ENTER(clua);
	lua_getfield(L, LUA_REGISTRYINDEX, REFS);
	lua_rawgeti(L, -1, ref);
	if (lua_isfunction(L, -1)) luaL_unref(L, -2, ref);
	LEAVE();
}

/* SLT2content(content, mode) of SLT2content.lua; null unless it returns a string (no error text). */
JNIEXPORT jstring JNICALL Java_com_zalnolia_emp_lua_EMPLua_doSLTParser(JNIEnv *env, jobject thiz, jobject clua, jstring content, jint mode) {
	jstring r = NULL;
	ENTER(clua);
	lua_getglobal(L, "SLT2content");
	push_jstring(env, L, content);
	lua_pushinteger(L, mode);
	if (lua_pcall(L, 2, 1, 0) != 0) {
		lua_getglobal(L, "print");
		lua_insert(L, -2);
		lua_pcall(L, 1, 0, 0);
	} else if (lua_type(L, -1) == LUA_TSTRING) {
		r = top_jstring(env, L);
	}
	LEAVE();
	return r;
}

/* The global function method(params...): its table result as CLEntity, or the error text. */
JNIEXPORT jobject JNICALL Java_com_zalnolia_emp_lua_EMPLua_doMethods(JNIEnv *env, jobject thiz, jobject clua, jstring method, jobjectArray params) {
	jobject r = NULL;
	ENTER(clua);
	push_jstring(env, L, method);
	lua_gettable(L, LUA_GLOBALSINDEX);
	jsize n = push_params(env, L, params);
	if (lua_pcall(L, n, 1, 0) != 0) r = top_jstring(env, L);
	else if (lua_istable(L, -1)) r = to_entity(env, L, -1);
	LEAVE();
	return r;
}

JNIEXPORT void JNICALL Java_com_zalnolia_emp_lua_EMPLua_gc(JNIEnv *env, jobject thiz, jobject clua) {
	ENTER(clua);
	lua_gc(L, LUA_GCCOLLECT, 0);
	LEAVE();
}

JNIEXPORT jint JNICALL Java_com_zalnolia_emp_lua_EMPLua_addJavaInterface(JNIEnv *env, jobject thiz, jobject clua, jstring alias, jobject o) {
	ENTER(clua);
	push_jstring(env, L, alias);
	push_object(env, L, o, PROXY_MT);
	lua_settable(L, LUA_GLOBALSINDEX);
	LEAVE();
	return 1;
}

/* ---- load: classes and methods resolved once, with the loader of EMPLua ---- */

static jclass global_class(JNIEnv *env, const char *name) {
	if ((*env)->ExceptionCheck(env)) return NULL;
	jclass l = (*env)->FindClass(env, name);
	jclass g = l == NULL ? NULL : (*env)->NewGlobalRef(env, l);
	(*env)->DeleteLocalRef(env, l);
	return g;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	JNIEnv *env;
	vm = jvm;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	jclass cs = global_class(env, "java/nio/charset/StandardCharsets");
	jclass cObject = global_class(env, "java/lang/Object");
	cString = global_class(env, "java/lang/String");
	cBoolean = global_class(env, "java/lang/Boolean");
	cDouble = global_class(env, "java/lang/Double");
	cCLua = global_class(env, "com/zalnolia/emp/lua/java/CLua");
	cEntity = global_class(env, "com/zalnolia/emp/lua/java/CLEntity");
	cType = global_class(env, "com/zalnolia/emp/lua/java/CLObjectType");
	cFunction = global_class(env, "com/zalnolia/emp/lua/java/CLuaFunction");
	cLuaJava = global_class(env, "com/zalnolia/emp/lua/java/CLuaJava");
	cLog = global_class(env, "com/zalnolia/emp/lua/java/CLLog");
	if ((*env)->ExceptionCheck(env)) return JNI_ERR;
	utf8 = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, cs,
			(*env)->GetStaticFieldID(env, cs, "UTF_8", "Ljava/nio/charset/Charset;")));
	mString = (*env)->GetMethodID(env, cString, "<init>", "([BLjava/nio/charset/Charset;)V");
	mGetBytes = (*env)->GetMethodID(env, cString, "getBytes", "(Ljava/nio/charset/Charset;)[B");
	mToString = (*env)->GetMethodID(env, cObject, "toString", "()Ljava/lang/String;");
	mBoolean = (*env)->GetStaticMethodID(env, cBoolean, "valueOf", "(Z)Ljava/lang/Boolean;");
	mDouble = (*env)->GetStaticMethodID(env, cDouble, "valueOf", "(D)Ljava/lang/Double;");
	mCLua = (*env)->GetMethodID(env, cCLua, "<init>", "()V");
	fState = (*env)->GetFieldID(env, cCLua, "mState", "J");
	mEntity = (*env)->GetMethodID(env, cEntity, "<init>", "()V");
	mPutInt = (*env)->GetMethodID(env, cEntity, "put", "(ILjava/lang/Object;)V");
	mPutKey = (*env)->GetMethodID(env, cEntity, "put", "(Ljava/lang/String;Ljava/lang/Object;)V");
	mReset = (*env)->GetMethodID(env, cEntity, "reset", "()V");
	mNext = (*env)->GetMethodID(env, cEntity, "next", "()Z");
	mIndex = (*env)->GetMethodID(env, cEntity, "getIndex", "()I");
	mIntKey = (*env)->GetMethodID(env, cEntity, "getIntKey", "(I)I");
	mKey = (*env)->GetMethodID(env, cEntity, "getKey", "(I)Ljava/lang/String;");
	mValue = (*env)->GetMethodID(env, cEntity, "getObjectValue", "(I)Ljava/lang/Object;");
	mGetType = (*env)->GetStaticMethodID(env, cType, "getType", "(Ljava/lang/Object;)I");
	mToBoolean = (*env)->GetStaticMethodID(env, cType, "toBoolean", "(Ljava/lang/Object;)I");
	mToDouble = (*env)->GetStaticMethodID(env, cType, "toDouble", "(Ljava/lang/Object;)D");
	mToFloat = (*env)->GetStaticMethodID(env, cType, "toFloat", "(Ljava/lang/Object;)F");
	mToInteger = (*env)->GetStaticMethodID(env, cType, "toInteger", "(Ljava/lang/Object;)I");
	mToFunction = (*env)->GetStaticMethodID(env, cType, "toFunction", "(Ljava/lang/Object;)I");
	mCreate = (*env)->GetStaticMethodID(env, cFunction, "create", "(I)Lcom/zalnolia/emp/lua/java/CLuaFunction;");
	mLuaJava = (*env)->GetMethodID(env, cLuaJava, "<init>", "()V");
	mPutD = (*env)->GetMethodID(env, cLuaJava, "put", "(D)V");
	mPutZ = (*env)->GetMethodID(env, cLuaJava, "put", "(Z)V");
	mPutS = (*env)->GetMethodID(env, cLuaJava, "put", "(Ljava/lang/String;)V");
	mPutE = (*env)->GetMethodID(env, cLuaJava, "put", "(Lcom/zalnolia/emp/lua/java/CLEntity;)V");
	mPutF = (*env)->GetMethodID(env, cLuaJava, "put", "(Lcom/zalnolia/emp/lua/java/CLuaFunction;)V");
	mPutO = (*env)->GetMethodID(env, cLuaJava, "put", "(Ljava/lang/Object;)V");
	mObjectIndex = (*env)->GetStaticMethodID(env, cLuaJava, "objectIndex",
			"(ILjava/lang/Object;Ljava/lang/String;Lcom/zalnolia/emp/lua/java/CLuaJava;)Ljava/lang/Object;");
	mPrint = (*env)->GetStaticMethodID(env, cLog, "print", "(Ljava/lang/String;)V");
	(*env)->DeleteGlobalRef(env, cs);
	(*env)->DeleteGlobalRef(env, cObject);
	return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_6;
}
