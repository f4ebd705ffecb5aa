/*
 * Lets Lua load and control one audio player per instance and read or set the music stream volume.
 * load binds the Lua environment and player and must precede play, which keeps the playback
 * callback id so a later play or dispose can release it.
 */
package com.zalnolia.emp.lua;

import android.content.Context;
import android.media.AudioManager;

import com.zalnolia.emp.LuaAudioCallback;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.device.audio.EMPAudio;

public class LuaAudio {
	/** 音频播放器 */
	private EMPAudio player = null;
	/** lua环境 */
	private EMPLua lua = null;
	/** 回调函数 */
	private int playbackCallbackIndex = 0;

	/** 获取lua环境 */
	public static EMPLua getLua(LuaAudio ua) {
		return ua.lua;
	}

	public static int getMaxVolume() {
		Context context = AndroidEMPBuilder.mContext;
		AudioManager aoudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return aoudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	// 获取音量
	public static int getVolume() {
		Context context = AndroidEMPBuilder.mContext;
		AudioManager aoudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return aoudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	};

	// 设置音量
	public static void setVolume(int volume) {
		float newVolume = (float) volume;
		Context context = AndroidEMPBuilder.mContext;
		AudioManager aoudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		/* 手机媒体播放设备可调节范围 */
		int devMaxVolume = aoudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		/* 比例因子 */
		float factor = 100.0f / devMaxVolume;
		/* 换算成手机设备的音量值 */
		int to = (int) (newVolume / factor);
		if (to > devMaxVolume) {
			to = devMaxVolume;
		}
		// A non-zero volume that rounds down to 0 becomes step 1, so 3 gives 0.45 and then step 1;
		// only exactly 100 keeps the device maximum.
		if (to == 0 && newVolume != 0.0f) {
			to += 1;
		} else if (to == devMaxVolume && newVolume != 100.0f) {
			to -= 1;
		}
		/* 调用setStreamVolume设置音量 */
		aoudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, to, 0);
	};

	/** 释放资源 */
	public void dispose() {
		if (player != null) {
			player.release();
		}
		if (playbackCallbackIndex > 0) {
			// The playback callback id is released in the Lua VM after the player.
			lua.disposeCallback(playbackCallbackIndex);
		}
		player = null;
	}

	/** 加载 */
	public boolean load(int id, String url) {
		lua = EMPLuaFactory.getEMPLua(id);
		player = lua.getEMPRender().loadAudio(url);
		return player != null;
	}

	/** 暂停 */
	public void pause() {
		if (player != null) {
			player.play();
		}
	}

	/** 播放 */
	public void play(int playbackCallback, int timesPlay) {
		// The previous callback is released before the new id is stored and handed with this
		// instance to LuaAudioCallback.
		if (playbackCallbackIndex > 0) {
			lua.disposeCallback(playbackCallbackIndex);
		}
		playbackCallbackIndex = playbackCallback;
		player.setListener(timesPlay, new LuaAudioCallback(this,
				playbackCallback));
	}

	/** 继续 */
	public void resume() {
		if (player != null) {
			player.pause();
		}
	}

	/** 停止 */
	public void stop() {
		if (player != null) {
			player.stop();
		}
	}
}
