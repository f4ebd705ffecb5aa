/*
 * Turns a GUI click into a Lua callback that runs from the render's Lua queue rather than directly
 * inside the click handler.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.EMPRender;

public final class LuaRenderClickListener implements GUIFactory.GUIEventListener {

    final int callbackId;
    final EMPRender render;
    final EMPLua lua;

    public LuaRenderClickListener(int callbackId, EMPRender render,
                                  EMPLua lua) {
        this.callbackId = callbackId;
        this.render = render;
        this.lua = lua;
    }

    @Override
    public void onClick(Object param, int type) {
        // A callback id of 0 drops the click. The single argument is |type| − 1, so type 2 or −2
        // both give 1, and type 1 or −1 gives 0.
        if (callbackId != 0){
            render.addLuaQueueTask(new LuaCallbackTask(this, null, new Object[]{Math.abs(type) - 1}));
        }
    }
}
