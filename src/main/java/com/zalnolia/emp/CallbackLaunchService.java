/*
 * Service that, when started with non-empty nodeId and itemId extras, passes both to the stored
 * pub-sub Lua callback, then starts the main activity as a new task and stops itself.
 */
package com.zalnolia.emp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.tool.Utils;

/**
 * 根据 nodeId/itemId 回调 Lua，并启动应用主界面。
 */
public class CallbackLaunchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            String nodeid = intent != null ? intent.getStringExtra("nodeId") : null;
            String itemId = intent != null ? intent.getStringExtra("itemId") : null;
            // The callback runs only when both extras are non-empty and pubSubCallbackId is not 0;
            // the activity is launched in every case.
            if (!Utils.isEmpty(nodeid) && !Utils.isEmpty(itemId)) {
                if (AppState.pubSubCallbackId != 0) {
                    try {
                        EMPLua lua = EMPLuaFactory.getEMPLua(AppState.pubSubLuaIndex);
                        lua.callback(AppState.pubSubCallbackId, nodeid, itemId);
                    } catch (Exception e) {
                        Utils.printException(e);
                    }
                }
            }
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setClassName(this.getPackageName(), Utils.getClassName(this));
            // NEW_TASK is needed because startActivity is called from a service, not an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (Exception e) {
            Utils.printException(e);
        } finally {
            // Runs even when the launch throws, so the service never stays running after one
            // start.
            stopSelf();
            onDestroy();
        }
    }
}
