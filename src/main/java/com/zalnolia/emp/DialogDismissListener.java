/*
 * Dialog button listener that keeps a reference to the offline resource manager and does nothing
 * when clicked.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final OfflineResourceManager manager;

	DialogDismissListener(OfflineResourceManager manager) {
		this.manager = manager;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
