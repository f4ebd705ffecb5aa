package com.zalnolia.emp.device.audio;

import com.zalnolia.emp.FinishListener;

/**
 * 音频接口
 */
public interface EMPAudio {

	/**
	 * 播放
	 */
	void play();

	/**
	 * 停止播放
	 */
	void stop();

	/**
	 * 暂停播放
	 */
	void pause();

	/**
	 * 设置播放监听器
	 * 
	 * @param event
	 *            事件
	 * @param finishListener
	 *            播放完毕监听类
	 */
	void setListener(int event, FinishListener finishListener);

	/**
	 * 释放
	 */
	void release();
}
