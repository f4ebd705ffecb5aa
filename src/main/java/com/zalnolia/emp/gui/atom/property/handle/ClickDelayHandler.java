/*
 * Rate-limits clicks: checkClickFast compares the clock with the last accepted click and tells the
 * caller whether to drop the event.
 */
package com.zalnolia.emp.gui.atom.property.handle;

/**
 * 防抖功能
 *
 */
public class ClickDelayHandler {

    /**
     * 上次点击事件时间
     */
    private long lastClickTime = 0;
    /**
     * 允许事件执行的间隔
     */
    private int interval = 0;

    /**
     * @param interval 允许事件执行的间隔
     */
    public ClickDelayHandler(int interval) {
        if (interval > 0) {
            this.interval = interval;
        }
    }

    /**
     * 防抖
     *
     * @return true:过快不执行事件   false:正常
     */
    public boolean checkClickFast() {
        boolean result = false;
        long time = System.currentTimeMillis();
        // Zero marks the first call, which is accepted; rejected clicks keep lastClickTime, so
        // with interval 500, clicks 300 and 600 ms after the first give true, then false.
        if (0 == lastClickTime) {
            lastClickTime = time;
        } else if ((time - lastClickTime) < interval) {
            result = true;
        } else {
            lastClickTime = time;
        }
        return result;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
