/*
 * Runnable that turns zooming of the DivMap behind a metatable on or off.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.lua.LuaMetatable;

public class SetMapZoomEnabledTask implements Runnable {

    final LuaMetatable metatable;
    /**
     * Only 1 enables zooming; 0, -1 or 2 all disable it.
     */
    final int enabled;

    public SetMapZoomEnabledTask(LuaMetatable metatable, int enabled) {
        this.metatable = metatable;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        ((DivMap) LuaMetatable.viewOf(metatable)).setMapZoomEnabled(enabled == 1 ? true
                : false);
    }
}
