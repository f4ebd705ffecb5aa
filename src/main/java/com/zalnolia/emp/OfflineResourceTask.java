/*
 * A pool task that reads a node's bytes from the offline store through
 * AndroidResources.Offline.readBytes and passes them to the handler with the given tag; when no
 * bytes come back, the handler is not called at all.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.render.EMPThreadPool;

/**
 * <p>加载离线包本地缓存</p><br>
 */
public class OfflineResourceTask extends EMPThreadPool.Task {
	final RequestConfig node;
	final AndroidResources resources;
	final HandleRes handler;
	final String tag;
	
	public OfflineResourceTask(AndroidResources resources, int priority, RequestConfig node, HandleRes handler, String tag) {
		super(priority);
		this.resources = resources;
		this.node = node;
		this.handler = handler;
		this.tag = tag;
	}
	
	@Override
	public void doRun() throws Exception {
		byte[] data = AndroidResources.Offline.readBytes(node);
		if (data != null) {
			handler.handleResOnSuccess(false, tag, data);
		}
	}
}
