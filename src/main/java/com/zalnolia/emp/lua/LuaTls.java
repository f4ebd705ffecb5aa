/*
 * Starts a StartupHelloTask on the render of the Lua context given by luaIndex, passing the
 * parameter entity, the render's activity and the Lua callback index.
 */
package com.zalnolia.emp.lua;

import android.app.Activity;

import com.zalnolia.emp.StartupHelloTask;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;

public class LuaTls {
    
	public static void connect(CLEntity entity, int callBack ,int luaIndex) {
		EMPLua lua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = lua.getEMPRender();
		Activity activity = AndroidEMPBuilder.getActivity(render);
		render.runTask(new StartupHelloTask(0, entity, activity, render, luaIndex, lua, callBack));
	}

}
