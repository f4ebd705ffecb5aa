/*
 * Runnable that calls begin on the Lua engine of an app state.
 */
package com.zalnolia.emp;

class LuaBeginRunnable implements Runnable {
	final AppState target;

	LuaBeginRunnable(AppState target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.getLua().begin();
	}
}
