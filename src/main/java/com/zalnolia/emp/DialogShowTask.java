/*
 * Runnable that creates and shows an alert dialog from the held builder each time it runs.
 */
package com.zalnolia.emp;

import android.app.AlertDialog;

class DialogShowTask implements Runnable {

	final OfflineResourceManager manager;
	final AlertDialog.Builder builder;

	DialogShowTask(OfflineResourceManager manager, AlertDialog.Builder builder) {
		this.manager = manager;
		this.builder = builder;
	}

	public void run() {
		this.builder.show();
	}
}
