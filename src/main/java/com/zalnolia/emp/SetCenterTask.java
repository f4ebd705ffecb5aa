/*
 * Runnable that recenters the DivMap behind a Lua metatable on the stored latitude and longitude;
 * the cast fails if that view is not a DivMap.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.lua.LuaMetatable;

public class SetCenterTask implements Runnable {

    final LuaMetatable metatable;
    final double latitude;
    final double longitude;

    public SetCenterTask(LuaMetatable metatable, double latitude, double longitude) {
        this.metatable = metatable;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        ((DivMap) LuaMetatable.viewOf(metatable)).setCenter(latitude, longitude);
    }
}
