/*
 * Runnable that passes the stored type string unchanged to the DivMap behind a metatable.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.lua.LuaMetatable;

public class SetMapTypeTask implements Runnable {

    final LuaMetatable metatable;
    final String type;

    public SetMapTypeTask(LuaMetatable metatable, String type) {
        this.metatable = metatable;
        this.type = type;
    }

    @Override
    public void run() {
        ((DivMap) LuaMetatable.viewOf(metatable)).setMapType(type);
    }
}
