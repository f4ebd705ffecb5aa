/*
 * Keeps every live EMPLua in a list indexed by its id; removing one only nulls its slot, which
 * newEMPLua later reuses.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.render.EMPRender;

import java.util.ArrayList;
import java.util.List;

public final class EMPLuaFactory {
	// lua环境列表
	private static final List luas = new ArrayList();

	// 私有构造类型
	private EMPLuaFactory() {
	}

	// 获取下一个可用的序号
	private static synchronized int nextFreeIndex() {
		int index = 0;
		int size = luas.size();
		// Finds the first null slot, or the list size when there is none; for [A, null, C] it
		// returns 1, and for [A, B] it returns 2, which newEMPLua appends.
		for (index = 0; index < size; index++) {
			if (luas.get(index) == null) {
				break;
			}
		}
		return index;
	}

	// 获取指定的lua环境
	public static synchronized EMPLua getEMPLua(int id) {
		EMPLua result = null;
		if (id >= 0 && id < luas.size()) {
			result = (EMPLua) luas.get(id);
		}
		return result;
	}

	// 新建Lua并返回
	public static synchronized EMPLua newEMPLua(EMPRender render) {
		int id = nextFreeIndex();
		EMPLua lua = new EMPLua(id, render);
		if (id < luas.size()) {
			luas.set(id, lua);
		} else {
			luas.add(lua);
		}
		return lua;
	}

	// 移除指定的lua环境
	public static synchronized void removeEMPLua(int id) {
		if (id >= 0 && id < luas.size()) {
			luas.set(id, null);
		}
	}
}
