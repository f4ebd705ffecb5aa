/*
 * Click listener that ignores both the clicked object and the button type and simply invokes the
 * stored Lua callback id with no arguments.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.EMPLua;

public final class LuaCallClickListener implements GUIFactory.GUIEventListener {

    final EMPLua lua;
    final int callbackId;

    public LuaCallClickListener(EMPLua lua, int callbackId) {
        this.lua = lua;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(Object param, int type) {
        lua.callback(callbackId);
    }
}
