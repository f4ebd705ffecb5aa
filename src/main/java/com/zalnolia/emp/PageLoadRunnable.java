/*
 * When run, captures the page's load end time and hands it to a PageLoadTimeTask executed on the
 * render's Lua thread.
 */
package com.zalnolia.emp;

import java.util.Date;

class PageLoadRunnable implements Runnable {
    final PageRecordTask task;

    PageLoadRunnable(PageRecordTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        long endTime = new Date().getTime();
        new PageLoadTimeTask(this, endTime).executeOnLuaThread(task.render);
    }
}
