/*
 * Dialog button listener that starts the update of the offline resource manager it holds, on any
 * click.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

	final OfflineResourceManager manager;

	DialogConfirmListener(OfflineResourceManager manager) {
		this.manager = manager;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.manager.startUpdate();
	}
}
