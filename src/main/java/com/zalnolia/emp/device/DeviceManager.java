package com.zalnolia.emp.device;

import android.app.Activity;
import android.content.Context;

import com.zalnolia.emp.AudioPlayer;
import com.zalnolia.emp.VideoDialogController;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.device.audio.EMPAudio;
import com.zalnolia.emp.gui.video.GUIVideo;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理器，处理音频和视频设备的管理
 */
public class DeviceManager {

	private Activity activity = null;
	private EMPRender render = null;
	private Context context = null;

	/** 音频列表 */
	private List audioList = null;
	/** 视频列表 */
	public List videoList = null;

	/**
	 * 设备管理器构造函数
	 */
	public DeviceManager(Activity activity, EMPRender render) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.render = render;
	}

	/**
	 * 创建音频
	 * 
	 * @param resources
	 *            资源文件
	 * @param path
	 *            音乐
	 * @return EMPAudio 音频播放器
	 */
	public EMPAudio createAudio(Resources resources, String path) {
		// The path is accepted only if it is non-empty and is absolute, an http or https URL, or
		// resolves to a local file through resources. Otherwise null is returned and nothing is
		// tracked. resources is only consulted for the third case.
		if (!Utils.isEmpty(path)
				&& (path.startsWith("/") || path.startsWith("http://") || path.startsWith("https://") || !Utils
						.isEmpty(resources.getLocalFilePathToStr(path)))) {// 本地路径判断
			// The list is created on the first accepted audio, so releaseAudio must cope with a
			// null list.
			if (this.audioList == null) {
				this.audioList = new ArrayList();
			}

			AudioPlayer player = new AudioPlayer(resources, path);

			// Every player is kept here so that releaseAudio can release it later.
			this.audioList.add(player);
			return player;

		}
		return null;
	}

	/**
	 * 创建视频
	 * 
	 * @param resources
	 *            资源文件
	 * @param path
	 *            视频
	 * @return GUIVideo 视频播放器
	 */
	public GUIVideo createVideo(Resources resources, String path) {
		if (!Utils.isEmpty(path)
				&& (path.startsWith("/") || path.startsWith("http://") || !Utils
						.isEmpty(resources.getLocalFilePathToStr(path)))) {// 本地路径判断
			if (this.videoList == null) {
				this.videoList = new ArrayList();
			}

			VideoDialogController video = new VideoDialogController(
					render.getGUIFactory(), activity, resources, path);

			// Every controller is kept here so that releaseVideo can dispose it later.
			this.videoList.add(video);
			return video;
		}
		return null;
	}

	/**
	 * 释放音频
	 */
	public void releaseAudio() {
		if (this.audioList != null) {
			for (int i = 0; i < this.audioList.size(); i++) {
				((EMPAudio) this.audioList.get(i)).release();
			}
			// The list is emptied after release so the same players are not released twice. The
			// list object itself is kept for later creations.
			this.audioList.clear();
		}
	}

	/**
	 * 释放视频
	 */
	public void releaseVideo() {
		if (this.videoList != null) {
			for (int i = 0; i < this.videoList.size(); i++) {
				((GUIVideo) this.videoList.get(i)).dispose();
			}
			this.videoList.clear();
		}
	}
}
