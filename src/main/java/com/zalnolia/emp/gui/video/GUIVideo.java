package com.zalnolia.emp.gui.video;

import com.zalnolia.emp.FinishListener;

/**
 * @Description: 视频组件接口
 */
public interface GUIVideo {
    /**
     * 默认情况下播放视频
     */
    void play();

    /**
     * 播放视频
     * 
     * @param x
     *            X坐标
     * @param y
     *            Y坐标
     * @param width
     *            宽度
     * @param height
     *            高度
     * @param listener
     *            结束监听器
     */
    void playAt(int x, int y, int width, int height, FinishListener listener);

    /**
     * 停止视频
     */
    void stop();

    /**
     * 暂停视频
     */
    void pause();

    /**
     * 恢复暂停的视频
     */
    void resume();

    /**
     * 释放视频
     */
    void dispose();
}
