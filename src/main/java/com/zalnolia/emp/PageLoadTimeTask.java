/*
 * Repository adjust task that records a page's load-completed time with the page tracker and logs
 * it along with the current thread id. The time is fixed when the task is built, so execute
 * reports that moment rather than the moment it runs.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.compose.RepositoryAdjustTask;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

/**
 * 记录页面加载完成的时间
 *
 */
class PageLoadTimeTask extends RepositoryAdjustTask {
    final PageLoadRunnable owner;
    final long loadTime;

    PageLoadTimeTask(PageLoadRunnable owner, final long loadTime) {
        this.owner = owner;
        this.loadTime = loadTime;
    }

    @Override
    public void execute() {
        EMPTrackPage.getInstance().registerLoadCompletedTime(loadTime);
        Utils.printLog("PageRecordTask-doFinish", "Thread " + Thread.currentThread().getId() + " : Complete loaded page at " + loadTime);

    }
}
