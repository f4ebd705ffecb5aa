/*
 * Click listener that forwards the clicked object, but not the button type, as the argument of the
 * stored Lua callback id.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.EMPLua;

public final class LuaValueClickListener implements GUIFactory.GUIEventListener {

    final EMPLua lua;
    final int callbackId;

    public LuaValueClickListener(EMPLua lua, int callbackId) {
        this.lua = lua;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(Object param, int type) {
        lua.callback(callbackId, param);
    }
}
