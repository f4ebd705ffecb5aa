/*
 * Queued instruction that marks when a tracked page starts loading and, once finished, schedules
 * the matching end-time capture on the GUI queue. process keys the page by the SHA-1 of its
 * content and looks up a page id. Only when one exists does it initialise history and register the
 * start time. onFinished then posts a PageLoadRunnable, which reads this task's render. The
 * content passes through unchanged.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

import java.util.Date;

public class PageRecordTask extends InstructTask {
    private String pageId = null;
    EMPRender render = null;

    public PageRecordTask(EMPRender render, String map) {
        super(map);
        this.render = render;
    }

    @Override
    public Object process(Object map) {
        return recordPageLoad((String) map);
    }


    /**
     * 记录页面加载开始时刻
     *
     * @param content
     * @return
     */
    public String recordPageLoad(String content) {
        String pageKey = null;
        if (content == null) {
            pageKey = null;
        } else {
            // A null content gives a null key, which is still passed to getPageID.
            pageKey = new String(HMacAdapter.SHA1(content.getBytes()));
        }

        pageId = EMPTrackPage.getInstance().getPageID(pageKey);
        if (pageId != null) {
            //进行初始化
            EMPTrackPage.getInstance().initHistoryInfo();

            long startTime = new Date().getTime();
            EMPTrackPage.getInstance().registerLoadStartTime(pageKey, startTime);
            Utils.printLog("PageRecordTask-doRun", "Thread " + Thread.currentThread().getId() + " : start load page on " + startTime);
        }
        return content;
    }

    @Override
    public void onFinished() {
        if (pageId != null) {
            render.getGUIFactory().addGUITask(new PageLoadRunnable(this));
        }
    }

}
