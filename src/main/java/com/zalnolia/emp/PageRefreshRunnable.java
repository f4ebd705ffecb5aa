/*
 * Runnable that asks an app state to refresh its page.
 */
package com.zalnolia.emp;

class PageRefreshRunnable implements Runnable {
	final AppState target;

	PageRefreshRunnable(AppState target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.refreshPage();
	}
}
