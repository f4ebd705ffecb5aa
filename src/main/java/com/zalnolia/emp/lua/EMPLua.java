/*
 * Wraps one native Lua virtual machine, reached through the luajava JNI library. The constructor
 * opens the VM and its libraries under the slot id chosen by EMPLuaFactory, and every later call
 * passes the stored CLua handle to a native method. The native run and callback methods return an
 * error message string, and a non-empty one is shown through the EMPRender's errorAlert rather
 * than thrown. Callbacks into Lua are named by integer ids that stay usable until disposeCallback
 * releases them.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.FileData;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.java.CLua;
import com.zalnolia.emp.lua.java.CLuaJava;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

public class EMPLua {
	// LUA虚拟机
	private CLua lua = null;
	// 父Lua
	private EMPLua parentLua = null;
	// EMPRender
	private EMPRender render = null;

	// 加载luajava动态库
	static {
		// Runs once when the class is first initialized, so the natives are bound before any
		// constructor calls open; if the library can't be found, an UnsatisfiedLinkError is thrown
		// here.
		System.loadLibrary("luajava");
	}

	// 添加Java接口对象
	public int addJavaInterface(String alias, Object o) {
		// An empty alias or a null object returns 0 without touching the VM; otherwise the object
		// is first handed to CLuaJava and then bound under the alias by the native call, whose
		// result is returned.
		if (Utils.isEmpty(alias) || o == null) {
			return 0;
		} else {
			CLuaJava.addJavaObject(o);
			return addJavaInterface(lua, alias, o);
		}
	}

	private native int addJavaInterface(CLua l, String alias, Object o);

	// 回调函数
	public synchronized void callback(int callbackID, Object... params) {
		String result = callback(lua, callbackID, params);
		if (!Utils.isEmpty(result)) {
			render.errorAlert(result);
		}
	}

	private native String callback(CLua l, int callbackID, Object[] params);

	// 回调函数并释放资源
	public synchronized void callbackAndDispose(int callbackID,
			Object... params) {
		String result = callback(lua, callbackID, params);
		// The callback id is released right after the call, even when Lua reported an error, and
		// the alert comes after the release.
		disposeCallback(callbackID);
		if (!Utils.isEmpty(result)) {
			render.errorAlert(result);
		}
	}

	// 回调函数
	public synchronized void callbackTable(int callbackID, int size,
			CLEntity table) {
		String result = callbackTable(lua, callbackID, size, table);
		if (!Utils.isEmpty(result)) {
			render.errorAlert(result);
		}
	}

	private native String callbackTable(CLua l, int callbackID, int size,
			CLEntity table);

	// 回调函数并释放资源
	public synchronized void callbackTableAndDispose(int callbackID, int size,
			CLEntity table) {
		String result = callbackTable(lua, callbackID, size, table);
		disposeCallback(callbackID);
		if (!Utils.isEmpty(result)) {
			render.errorAlert(result);
		}
	}

	// 释放资源
	public synchronized void disposeCallback(int callbackID) {
		disposeCallback(lua, callbackID);
	}

	private native void disposeCallback(CLua l, int callbackID);

	// 执行字节码
	private native String doBuffer(CLua l, String namespace, byte[] filedata);

	private native String doString(CLua l, String chunk);

	private native String doSLTParser(CLua l, String sltContent, int size);

	private native Object doMethods(CLua l, String method, Object[] params);

	// 构造函数
	protected EMPLua(int id, EMPRender render) {
		this.render = render;
		// The VM must be open before openLib, since the library setup receives the new handle
		// together with the id.
		lua = open();
		openLib(lua, id);
	}

	private native CLua open();

	private native void openLib(CLua l, int id);

	// 退出本个Lua
	public void onDestroy() {

	}

	// 解析slt内容,结果为空时最多重试两次
	public String doSLTParser(String sltContent, int size) {
		// Empty results are retried, so the native parser runs at most three times; a result still
		// null after that becomes an empty string, so callers never receive null.
		int count = 0;
		String result = doSLTParser(lua, sltContent, size);
		while (Utils.isEmpty(result) && count < 2) {
			count++;
			Utils.printLog(null, "slt解析进行了" + count + "次重试。");
			result = doSLTParser(lua, sltContent, size);
		}
		return result == null ? "" : result;
	}

	// 垃圾回收
	public synchronized void gc() {
		gc(lua);
	}

	private native void gc(CLua l);

	public CLua getCLua() {
		return lua;
	}

	public EMPRender getEMPRender() {
		return render;
	}

	// 加载字节码
	public synchronized String loadBuffer(Object o) {
		String result = null;
		if (o != null) {
			if (o instanceof List) {
				List list = (List) o;
				int size = list.size();
				for (int i = 0; i < size; i++) {
					// Every element must be a FileData or the cast throws ClassCastException; null
					// or empty buffers are skipped, and each chunk runs under its own name as
					// namespace.
					FileData data = (FileData) list.get(i);
					String namespace = data.name;
					byte[] buffer = data.data;
					if (buffer != null && buffer.length > 0) {
						result = doBuffer(this.lua, namespace, buffer);
						// Each failing buffer is alerted on its own, but only the result of the
						// last executed buffer is returned.
						if (!Utils.isEmpty(result)) {
							render.errorAlert(result);
						}
					}
				}
				// The caller's list is emptied after loading, so the same list can't be run twice.
				list.clear();
			} else if (o instanceof String) {
				result = loadString((String) o);
			}
		}
		return result;
	}

	public CLEntity loadMethods(String method, Object[] params) {
		CLEntity result = null;
		Object o = doMethods(lua, method, params);
		if (o instanceof CLEntity) {
			result = (CLEntity) o;
		} else if (o instanceof String && !Utils.isEmpty((String) o)) {
			render.errorAlert((String) o);
		}
		return result;
	}

	// 执行lua代码,出错时弹出错误信息并返回执行结果
	public synchronized String loadString(String chunk) {
		String result = null;
		// An empty chunk returns null without calling into the VM.
		if (Utils.isEmpty(chunk)) {
			result = null;
		} else {
			result = doString(lua, chunk);
			if (!Utils.isEmpty(result)) {
				render.errorAlert(result);
			}
		}
		return result;
	}

}
