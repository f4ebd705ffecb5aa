/*
 * Background task that asks its loader for a resource update; a non-empty response is passed to
 * removeEntry, and then the offline prompt is shown.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

class OfflineConfigTask extends EMPThreadPool.Task {
	

	final OfflineResourceLoader owner;

	OfflineConfigTask(OfflineResourceLoader owner, int priority) {
		super(priority);
		this.owner = owner;
	}

	@Override
	public void doRun() throws Exception {
		String response = owner.requestResourceUpdate();
		if (Utils.isEmpty(response) == false) {
			owner.removeEntry(response);
			owner.showOfflinePrompt();
		}
	}

}
