/*
 * Runnable that shuts down the notification service: when a persistent connection exists, it
 * removes the service's packet listener from the connection and disconnects, and in every case it
 * then stops the service.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

class TerminateTask implements Runnable {
	final NotificationService owner;
	final NotificationService manager;

	TerminateTask(NotificationService notificationService) {

		owner = notificationService;
		// owner and manager refer to the same NotificationService.
		manager = owner;
	}

	@Override
	public void run() {

		if (manager.hasPersistentConnection()) {
			Utils.printLog(NotificationService.LOG_TAG,
					"terminatePersistentConnection()... run()");
			manager.getConnection().removePacketListener(
					manager.getPacketListener());
			manager.getConnection().disconnect();
		}

		manager.stopService();
	}

}
