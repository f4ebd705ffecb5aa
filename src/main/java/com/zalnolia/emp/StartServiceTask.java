/*
 * Runnable that turns sync off and stores the action and extra in AppState's static fields. It
 * then starts the service intent that AppState builds from the service's context.
 */
package com.zalnolia.emp;

import android.content.Intent;

class StartServiceTask implements Runnable {

	final XmppService service;
	final String action;
	final String extra;
	

	StartServiceTask(final XmppService service, final String action, final String extra) {
		this.service = service;
		this.action = action;
		this.extra = extra;
	}
	
	public void run() {
		PubSubSync.syncEnabled = false;
		AppState.action = action;
		AppState.extra = extra;
		Intent intent = AppState.createIntent(service.context);
		service.context.startService(intent);
	}
}
