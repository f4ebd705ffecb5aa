/*
 * Runnable that turns scrolling of the DivMap behind a metatable on or off.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.lua.LuaMetatable;

public class SetMapScrollEnabledTask implements Runnable {

    final LuaMetatable metatable;
    /**
     * Only 1 enables scrolling; 0, -1 or 2 all disable it.
     */
    final int enabled;

    public SetMapScrollEnabledTask(LuaMetatable metatable, int enabled) {
        this.metatable = metatable;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        ((DivMap) LuaMetatable.viewOf(metatable)).setMapScrollEnabled(enabled == 1 ? true
                : false);
    }
}
