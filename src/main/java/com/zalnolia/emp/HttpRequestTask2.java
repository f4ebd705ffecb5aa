/*
 * Thread-pool task that posts params to a URL and reports the outcome to Lua through
 * LuaHttp.dispatchResponse. doRun builds a NetRequest and posts it together with this task;
 * onFailure dispatches "false", and onSuccess dispatches "true" unless an app upgrade is flagged.
 * The request is shared between doRun and the two callbacks and is dropped after either callback.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.LuaHttp;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.net.NetRequest;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

import java.io.IOException;

/**
 * 网络请求任务。
 */
public class HttpRequestTask2 extends EMPThreadPool.Task {
	
	final LuaHttp http;
	
	final String url;
	
	final String params;
	
	final CLEntity entity;
	
	final int luaId;
	
	final int callbackId;
	
	final int extraId;
	
	NetRequest request = null;
	
	public HttpRequestTask2(LuaHttp http, int id, String url, String params, CLEntity entity, int luaId, int callbackId, int extraId) {
		super(id);
		this.http = http;
		this.url = url;
		this.params = params;
		this.entity = entity;
		this.luaId = luaId;
		this.callbackId = callbackId;
		this.extraId = extraId;
	}
	
	@Override
	public void doRun() throws Exception {
		if (url == null)
			throw new Exception("网络请求输入的url地址为空");
		request = new NetRequest();
		NetRequest.post(request, url, params, entity, this);
	}
	
	@Override
	public void onFailure() {
        LuaHttp.dispatchResponse(http, "false", request, luaId, callbackId, extraId);
        request = null;
	}

	@Override
	public void onSuccess() {
		Context context = AndroidEMPBuilder.mContext;
        // HttpManager.mIsAppUpgrading and mIsTimeout are static flags reset as soon as they are
        // seen, so only the first response handled after one was set is replaced.
        if (HttpManager.mIsAppUpgrading) {
            HttpManager.mIsAppUpgrading = false;
            try {
				// In the upgrade case the asset page is loaded straight into the render of the Lua
				// instance, and no response is dispatched to the callback.
				request.mContent = FileManager.readAssetFileToStr(context, "app-upgrading.xml");
            } catch (IOException e) {
                Utils.printException(e);
            }

        	EMPLuaFactory.getEMPLua(luaId).getEMPRender().load(request.mContent);
        	
        } else {
            if (HttpManager.mIsTimeout) {
                HttpManager.mIsTimeout = false;
                try {
    				// A timeout swaps the response body for the bundled timeout page, which is
    				// then dispatched as a success.
    				request.mContent = FileManager.readAssetFileToStr(context, "timeout.xml");
                } catch (IOException e) {
                    Utils.printException(e);
                }
            }
            
            // Page tracking runs only when performance testing or tracking is on, and only for the
            // "/test_s/get_page" URL.
            if (EMPConfig.newInstance().isPerfTestOn() || EMPConfig.newInstance().isTrack()) {
                if (null != url && null != params) {
                    if ("/test_s/get_page".equals(url.toString())) {
                        String param = params.toString();
                        String pageName = null;
                        if (param.contains("name")) {
                            String s1 = "name=";
                            // The name runs from "name=" to the next "&". For example,
                            // "name=channels%2fhome&x=1" yields "home"; without a following "&",
                            // it runs to the end of the params.
                            int index = param.indexOf(s1) + s1.length();
                            int last_index = param.indexOf("&", index);
                            if (last_index < 0)
                                last_index = param.length();
                            pageName = param.substring(index, last_index)
                                    .replace("%2f", "/").replace("channels/", "");
                        }
                        if (null != pageName) {
                            try {
                                // The page id is the SHA1 of the response bytes turned back into a
                                // String with the platform charset; a failure here is printed and
                                // does not stop the dispatch below.
                                String pageCode = new String(HMacAdapter.SHA1(request.mContent.getBytes()));
                                EMPTrackPage.getInstance().putPageID(pageCode, pageName);
                            } catch (Exception e) {
                                Utils.printException(e);
                            }
                        }
                    }
                }
            }
            
            LuaHttp.dispatchResponse(http, "true", request, luaId, callbackId, extraId);
        }
        request = null;
	}
	
}
