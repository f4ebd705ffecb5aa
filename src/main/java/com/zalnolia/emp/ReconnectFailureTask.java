/*
 * Runnable that passes the interruption of a reconnect loop to the connection listener's
 * reconnectionFailed.
 */
package com.zalnolia.emp;

class ReconnectFailureTask implements Runnable {

	final ReconnectThread owner;
	final InterruptedException cause;
	
	ReconnectFailureTask(final ReconnectThread owner, final InterruptedException cause) {
		this.owner = owner;
		this.cause = cause;
	}
	
	public void run() {
		owner.connection.getConnectionListener().reconnectionFailed(cause);
	}
}
