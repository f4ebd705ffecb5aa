/*
 * Runs HTTP requests for Lua. postAsyn builds an HttpRequestTask2 holding this instance and runs
 * it on the render's task pool. dispatchResponse is the static entry that passes a finished
 * response to the private handler, which reports progress to the listener set by setListener and
 * queues an HttpCallbackTask carrying body, code and headers for the request's Lua function.
 * postSyn sends a form on the calling thread and returns the body, and abort flags the running
 * task to stop.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.HttpCallbackTask;
import com.zalnolia.emp.HttpRequestTask2;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.net.NetRequest;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

public class LuaHttp
{


    /**
     * The most recent task started by postAsyn; abort acts only on it.
     */
    private EMPThreadPool.Task task = null;

    /**
     * Lua id of the progress listener; 0 means none.
     */
    private int callbackId = 0;

    /**
     * Engine key from the last postAsyn; stays -1 until then, and while it is -1 setListener does
     * not release the old id.
     */
    private int luaIndex = -1;

    private void notifyProgress(int key, int code, int progress, boolean isReachable) {

        if (callbackId != 0) {
            CLEntity result = new CLEntity();
            result.put("isReachable", Boolean.valueOf(isReachable));
            result.put("responseCode", Integer.valueOf(code));
            result.put("progress", Integer.valueOf(progress));
            EMPLua luaCore = EMPLuaFactory.getEMPLua(key);
            luaCore.callback(callbackId, result);
        }

    }

    public static void dispatchResponse(LuaHttp owner, String content, NetRequest loader, int key, int function, int progress) {

        owner.handleResponse(content, loader, key, function, progress);

    }

    private void handleResponse(String content, NetRequest loader, int key, int function, int progress) {
        int responseProgress = 0;
        boolean isReachable = false;
        // content is a status string: only "true" marks the request reachable with progress 100;
        // anything else reports progress 0 and unreachable.
        if (content.equals("true")) {
            responseProgress = 100;
            isReachable = true;
        }

        // The progress listener is notified first, then the request's own function receives the
        // full result.
        notifyProgress(key, loader.mResponseCode, responseProgress, isReachable);

        if (function != 0) {
            Utils.printLog("LuaHttp", loader.mContent);

            CLEntity result = new CLEntity();
            result.put("responseBody", loader.mContent);
            result.put("isReachable", Boolean.valueOf(isReachable));
            result.put("responseCode", Integer.valueOf(loader.mResponseCode));
            result.put("progress", Integer.valueOf(responseProgress));
            result.put("responseHeader", loader.mResponseHeader);
            EMPLua luaCore = EMPLuaFactory.getEMPLua(key);
            // The function callback is queued on the render's Lua task queue, whereas
            // notifyProgress calls luaCore.callback directly.
            luaCore.getEMPRender().addLuaQueueTask(
                    new HttpCallbackTask(this, null, luaCore, function, progress, result));

        }
    }

    public void abort() {
        if (null != task)
            task.setStop(true);
    }

    public void postAsyn(CLEntity form, final String action, final String method, int key, int function, int progress) {

        Utils.print("LuaHttp", "postAsyn", form + " " + action + "   " + method + " " + key + " " + function + "  " + progress);
        luaIndex = key;
        EMPRender render = EMPRender.get(key);

        task = new HttpRequestTask2(this, 0, action, method, form, key, function, progress);

        render.runTask(task);
    }

    public static String postSyn(CLEntity form, String url, String charset) {

        Utils.print("LuaHttp", "postSyn", form + "  " + url + "  " + charset);
        String resContent = null;

        NetRequest loader = new NetRequest();

        try {
            NetRequest.post(loader, url, charset, form, null);

            // A timeout shows up through a shared static flag, which is cleared here, and the body
            // is replaced by the bundled timeout.xml asset.
            if (HttpManager.mIsTimeout) {

                HttpManager.mIsTimeout = false;

                loader.mContent = FileManager.readAssetFileToStr(AndroidEMPBuilder.mContext,
                        "timeout.xml");
            }

        } catch (Exception e) {
            Utils.printException(e);

        }

        // Any body containing the text Error gives null instead of the body.
        if (loader.mContent.contains("Error")) {

            return resContent;

        }

        resContent = loader.mContent;

        return resContent;
    }

    public void setListener(int key) {
        if (luaIndex != -1) {
            if (callbackId != 0) {
                EMPLuaFactory.getEMPLua(luaIndex).disposeCallback(this.callbackId);
            }
        }
        this.callbackId = key;
    }

}
