/*
 * Finish listener that fires a Lua callback for a video, and skips it when LuaVideo.getLua returns
 * null for that video.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaVideo;

public class VideoCallbackTask implements FinishListener {

    final LuaVideo video;
    final int callbackId;

    public VideoCallbackTask(LuaVideo video, int callbackId){
        this.video = video;
        this.callbackId = callbackId;
    }

    @Override
    public void onFinished() {
        if(LuaVideo.getLua(video)!=null) {
            LuaVideo.getLua(video).callback(callbackId);
        }
    }
}
