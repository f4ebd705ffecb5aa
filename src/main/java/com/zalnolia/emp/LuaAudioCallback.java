/*
 * When playback finishes, calls the Lua callback at index, or skips it if the LuaAudio has no Lua
 * instance.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaAudio;

// 回调音频播放结束事件
public class LuaAudioCallback implements FinishListener {

	final LuaAudio audio;
	final int index;

	public LuaAudioCallback(LuaAudio audio, int index) {
		this.audio = audio;
		this.index = index;
	}

	@Override
	public void onFinished() {
		if (LuaAudio.getLua(audio) != null) {
			LuaAudio.getLua(audio).callback(index);
		}
	}
}
