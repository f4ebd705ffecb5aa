/*
 * Plays one audio source on a background thread that sleeps until setListener asks it to play. The
 * constructor starts that thread, and run first downloads a server-relative source. On each
 * wake-up run picks a data source and hands it to play, which replaces any earlier MediaPlayer.
 * AudioCompletionListener reads loopCount, player and finishListener to repeat or end playback,
 * and release ends the thread loop and frees the player.
 */
package com.zalnolia.emp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.device.audio.EMPAudio;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioPlayer implements EMPAudio, Runnable {

    /**
     * The worker waits only while state is stateWaiting; setListener switches it to statePlaying,
     * so a request made before the worker reaches wait() is not lost.
     */
    private final int stateWaiting = 3;
    private final int statePlaying = 4;
    private int state = stateWaiting;

    int loopCount = 1;

    // resources
    private Resources resources = null;
    MediaPlayer player = null;
    private String source = null;

    private final Object lock = new Object();
    private boolean running = true;

    FinishListener finishListener = null;

    /**
     * Holds the stream behind a FileDescriptor given to MediaPlayer, so run can close it once play
     * returns.
     */
    private FileInputStream fdStream = null;

    public AudioPlayer(Resources res, String src) {
        resources = res;
        source = src;
        new Thread(this).start();
    }

    private FileDescriptor openFd(String path) {
        try {
            fdStream = new FileInputStream(new File(path));
            return fdStream.getFD();
        } catch (FileNotFoundException e) {
            Utils.printException(e);
        } catch (IOException e) {
            Utils.printException(e);
        }
        return null;
    }

    private void play(Object afd) throws Exception {
        // 播放声音
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(new AudioCompletionListener(this));
        if (afd instanceof String) {
            player.setDataSource((String) afd);
        } else if (afd instanceof AssetFileDescriptor) {
            player.setDataSource(((AssetFileDescriptor) afd).getFileDescriptor(), ((AssetFileDescriptor) afd).getStartOffset(), ((AssetFileDescriptor) afd).getLength());
        } else if (afd instanceof FileDescriptor) {
            player.setDataSource((FileDescriptor) afd);
        }
        // An object of any other type leaves the player without a data source, so prepare throws
        // and run logs the exception.
        player.prepare();
        player.start();
    }

    /**
     * 暂停播放
     */
    @Override
    public void play() {
        if (player != null)
            player.pause();
    }

    /**
     * 设置播放完毕事件监听器
     *
     * @param finishListener
     */
    @Override
    public void setListener(int loop, FinishListener finishListener) {
        loopCount = loop;
        this.finishListener = finishListener;
        state = statePlaying;
        wakeUp(false);
    }

    public void wakeUp(boolean quit) {
        if (quit) {
            running = false;
        }
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * 从上一次停止的位置播放
     */
    @Override
    public void pause() {
        if (player != null)
            player.start();
    }

    /**
     * 停止播放；Activity退出时必须调用此方法
     */
    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 关闭
     */
    @Override
    public void release() {
        // Clearing running before notifying makes the worker leave its loop right after waking
        // instead of playing again.
        wakeUp(true);
        stop();
        finishListener = null;
    }

    @Override
    public void run() {
        String localMediaUrl = null;
        // A source that begins with "/" is a server path. It is fetched from the configured server
        // URI once, before the loop, and source is cut to its file name, so "/media/a.mp3" becomes
        // "a.mp3".
        if (source.startsWith("/")) {
            String mediaUrl = EMPConfig.newInstance().getServerUri().concat(
                    source);
            source = source.substring(source.lastIndexOf("/") + 1,
                    source.length());
            localMediaUrl = resources.downloadAndSaveFile(mediaUrl, source);
        }
        while (running) {
            synchronized (lock) {
                if (state == stateWaiting) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Resetting to waiting means each setListener call yields exactly one play, and
                // the next pass blocks again.
                state = stateWaiting;
            }
            if (!running)
                break;
            Object afd;
            if (localMediaUrl != null) {
                afd = openFd(localMediaUrl);
            } else if (source.startsWith("http://") || source.startsWith("https://")) {
                afd = source;
            } else {
                // The result of getLocalFilePath is opened as a file only when it is a String; any
                // other object goes to play unchanged, where an AssetFileDescriptor is handled.
                afd = resources.getLocalFilePath(source);
                if (afd instanceof String) {
                    afd = openFd((String) afd);
                }
            }
            try {
                play(afd);
            } catch (Exception e) {
                Utils.printException(e);
            } finally {
                // Android lets the caller close a descriptor once setDataSource has returned, so
                // the stream is closed after every attempt, whether it succeeded or failed.
                if (fdStream != null) {
                    try {
                        fdStream.close();
                    } catch (IOException e) {
                        Utils.printException(e);
                    }
                    fdStream = null;
                }
            }
        }
    }

}
