/*
 * A pool task that posts a prepared body to a url through NetRequest, passing itself along with
 * the request; the request reference is held only while it runs and is cleared on success or
 * failure.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.NetRequest;
import com.zalnolia.emp.render.EMPThreadPool;

final class PushRegisterTask extends EMPThreadPool.Task {
	final String url;
	final String body;
	NetRequest request = null;
	
	PushRegisterTask(int priority, String url, String body) {
		super(priority);
		this.url = url;
		this.body = body;
	}
	
	@Override
	public void doRun() throws Exception {
		// A null url fails the task before any request is made.
		if(url == null){
			throw new Exception("\u7f51\u7edc\u8bf7\u6c42\u8f93\u5165\u7684url\u5730\u5740\u4e3a\u7a7a");
		}
		request = new NetRequest();
		NetRequest.post(request, url, body, null, this);
	}
	
	@Override
	public void onFailure() {
		request = null;
	}
	
	@Override
	public void onSuccess() {
		request = null;
	}
}
