/*
 * Background thread that keeps calling reconnect on a NotificationService until it is interrupted
 * or PubSubSync.syncEnabled turns true. It sleeps longer as attempts pile up. An interruption is
 * handed to the service's handler as a ReconnectFailureTask.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

public class ReconnectThread extends Thread {

    private static final String TAG = NotificationTag.getTag(ReconnectThread.class);
	
	final NotificationService connection;
	private int attemptCount;
	
	ReconnectThread(final NotificationService connection) {
		this.connection = connection;
		this.attemptCount = 0;
	}
	
	/**
	 * Delay steps: counts 0 to 7 wait 10 s, 8 to 13 wait 60 s, 14 to 20 wait 300 s, above 20 wait
	 * 600 s.
	 */
	private int reconnectDelaySeconds() {
		if (this.attemptCount > 20) {
			return 600;
		} else if (this.attemptCount > 13) {
			return 300;
		} else if (this.attemptCount > 7) {
			return 60;
		}
		return 10;
	}
	
	@Override
	public void run() {
		try {
			while (!isInterrupted() && !PubSubSync.syncEnabled) {
				Utils.printLog(TAG,"Trying to reconnect in " + reconnectDelaySeconds() + " seconds");
				Thread.sleep(reconnectDelaySeconds() * 1000L);
				connection.reconnect();
				++attemptCount;
			}
		}
		catch (InterruptedException e) {
			connection.getHandler().post(
					new ReconnectFailureTask(this, e));
		}
	}
}
