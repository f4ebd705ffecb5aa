/*
 * Dialog button listener that starts the offline resource manager's update whenever it is clicked.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final OfflineResourceManager manager;

	DialogCancelListener(OfflineResourceManager manager) {
		this.manager = manager;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.manager.startUpdate();
	}
}
