/*
 * Turns a loaded resource list into a Lua table keyed from 1, each value being a RequestConfig's
 * "title/url", and sends it once through callbackAndDispose. A null list yields an empty table,
 * and callbackId 0 skips everything.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;

import java.util.List;

public class ResourceListCallback implements OfflineLoader.ResourceListListener {
	final OfflineController controller;
	final EMPLua lua;
	final int callbackId;


	public ResourceListCallback(OfflineController controller, int callbackId, EMPLua lua) {
		this.controller = controller;
		this.callbackId = callbackId;
		this.lua = lua;
	}

	@Override
	public void onListLoaded(List resourceList) {
		if (callbackId != 0) {
			CLEntity response = new CLEntity();
			if (resourceList != null) {
				RequestConfig tempNode;
				for (int i = 0; i < resourceList.size(); i++) {
					tempNode = (RequestConfig) resourceList.get(i);
					// For example, a first node titled "app" with url "img/a.png" is stored at key
					// 1 as "app/img/a.png".
					response.put(i + 1, tempNode.getTitle() + "/"
							+ tempNode.getUrl());
				}
			}
			lua.callbackAndDispose(callbackId, response);
		}
	}

}
