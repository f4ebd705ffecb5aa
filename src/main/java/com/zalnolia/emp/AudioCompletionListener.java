/*
 * Restarts a finished MediaPlayer until the owning AudioPlayer's loop count is reached, then fires
 * its finish listener and stops it.
 */
package com.zalnolia.emp;

import android.media.MediaPlayer;

/**
 * 
 * 播放完成监听，按循环次数重复播放
 * 
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    int playCount = 0;
    final AudioPlayer owner;

    AudioCompletionListener(AudioPlayer p) {
        owner = p;
        playCount = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playCount++;
        // A negative loopCount loops forever. With loopCount 3, completions 1 and 2 restart
        // playback and the third finishes; a loopCount of 0 or 1 finishes on the first completion.
        if (owner.loopCount < 0 || playCount < owner.loopCount) {
            if (owner.player != null)
                owner.player.start();
        } else {
            if (owner.finishListener != null) {
                owner.finishListener.onFinished();
            }
            owner.stop();
        }
    }
}
