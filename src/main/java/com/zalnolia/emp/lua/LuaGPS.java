/*
 * Bridges device location to a Lua callback. startUpdateLocation binds the instance to the Lua
 * engine for a key and posts a GpsStartRunnable to the GUI task queue; stopUpdateLocation posts a
 * GpsStopRunnable. The static accessors and dispatchLocation give those runnables and other code
 * access to the private state. dispatchLocation sends the class-wide mLatitude and mLongitude,
 * shared by every instance, to the registered listener.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.device.gps.EMPGPS;
import com.zalnolia.emp.GpsStartRunnable;
import com.zalnolia.emp.GpsStopRunnable;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;

public class LuaGPS
{
    public static double mLongitude = 0.0d;// 经度

    public static double mLatitude = 0.0d;// 纬度

    private EMPLua lua = null;

    private EMPRender render = null;

    /**
     * Lua function id; 0 means none, and callbackLocation then sends nothing.
     */
    private int listenerId = 0;

    private EMPGPS gps = null;

    private void postStartTask() {
        GUIFactory gui = render.getGUIFactory();
        if (gui != null) {
            gui.addGUITask(new GpsStartRunnable(this));
        }
    }

    public static int getListenerId(LuaGPS data) {
        return data.listenerId;
    }

    public static EMPGPS getGps(LuaGPS data) {
        return data.gps;
    }

    public static EMPGPS setGps(LuaGPS data, EMPGPS value) {
        return data.gps = value;
    }

    public static EMPLua getLua(LuaGPS data) {
        return data.lua;
    }

    private void callbackLocation() {
        if (listenerId != 0) {
            CLEntity gpsResult = new CLEntity();
            // Coordinates are boxed as Double and keyed latitude and longitude for the Lua side.
            gpsResult.put("latitude", Double.valueOf(mLatitude));
            gpsResult.put("longitude", Double.valueOf(mLongitude));
            lua.callback(listenerId, gpsResult);
        }

    }

    public void dispose() {
        // Skips stopping when start never ran, because stopUpdateLocation dereferences lua.
        if (lua != null) {
            stopUpdateLocation();
        }
    }

    public static void dispatchLocation(LuaGPS callback) {
        callback.callbackLocation();
    }

    public void setListener(int id) {
        // A positive old id is released in the Lua engine before it is replaced; this uses lua, so
        // startUpdateLocation must have run when an id is already set.
        if (listenerId > 0) {
            lua.disposeCallback(listenerId);
        }
        listenerId = id;
    }

    public void startUpdateLocation(int key) {
        lua = EMPLuaFactory.getEMPLua(key);
        render = lua.getEMPRender();
        postStartTask();
    }

    public void stopUpdateLocation() {
        GUIFactory gui = lua.getEMPRender().getGUIFactory();
        if (gui != null) {
            gui.addGUITask(new GpsStopRunnable(this));
        }
    }
}
