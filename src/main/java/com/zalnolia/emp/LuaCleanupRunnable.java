/*
 * Runnable that calls cleanup on the Lua engine of an app state.
 */
package com.zalnolia.emp;

class LuaCleanupRunnable implements Runnable {
	final AppState target;

	LuaCleanupRunnable(AppState target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.getLua().cleanup();
	}
}
