/*
 * Instruct task that delivers a finished HTTP result to Lua by passing the stored entity to
 * callbackTableAndDispose with this task's luaId and callbackId.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.LuaHttp;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.InstructTask;

/**
 * 处理网络请求返回结果的任务。
 */
public class HttpCallbackTask extends InstructTask {
	
	final LuaHttp http;
	
	final EMPLua lua;
	
	final int luaId;
	
	final int callbackId;
	
	final CLEntity entity;

	public HttpCallbackTask(LuaHttp http, String aid, EMPLua lua, int luaId, int id, CLEntity e) {
		super(aid);
		this.http = http;
		this.lua = lua;
		this.luaId = luaId;
		this.callbackId = id;
		this.entity = e;
	}
	
	@Override
	public Object process(Object content) {
		return dispatch((String) content);
	}

	/**
	 * 处理http返回结果。
	 */
	public String dispatch(String result) {
		// Only the entity captured at construction is sent; the processed content plays no part.
		lua.callbackTableAndDispose(luaId, callbackId, entity);
        return null;
	}
	
}
