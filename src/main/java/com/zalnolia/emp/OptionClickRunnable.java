/*
 * Clicks the refreshed option through the select's option view; SelectOptionRefreshTask posts it
 * to the UI thread.
 */
package com.zalnolia.emp;

class OptionClickRunnable implements Runnable {

	final SelectOptionRefreshTask outer;
	
	OptionClickRunnable(SelectOptionRefreshTask outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.select.mSelectOption.performClick(outer.option);
	}
	
}
