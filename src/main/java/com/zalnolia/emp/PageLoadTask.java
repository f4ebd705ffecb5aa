/*
 * Thread-pool task that is built when a root page is shown without animation. When run, it calls
 * the page listener's onError with code 0 and its reason string.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.render.compose.Compose;

class PageLoadTask extends EMPThreadPool.Task {

    final FactoryHandler handler;
    final Compose.OnPageListener pageListener;

    PageLoadTask(FactoryHandler handler, int id, Compose.OnPageListener l) {
        super(id);
        this.handler = handler;
        pageListener = l;
    }

    @Override
    public void doRun() throws Exception {
        String reason = "";

        pageListener.onError(0, reason);
    }
}
