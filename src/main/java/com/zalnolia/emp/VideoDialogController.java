/*
 * Plays a video in a floating dialog that the caller positions. The constructor starts a worker
 * thread (run) that resolves the video address into a playable source once and then waits on a
 * lock. Each playAt stores the window geometry and wakes the worker, which queues a ShowVideoTask
 * through the GUI factory; showVideo then rebuilds the view and dialog. dispose ends the worker
 * and closes everything, and StateBridge turns the completed state into the caller's
 * FinishListener callback.
 */
package com.zalnolia.emp;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.video.GUIVideo;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.FileDescriptor;

public class VideoDialogController implements GUIVideo, Runnable {

	/**
	 * Handshake between signal and the worker: notifyState means a request is pending, and
	 * waitState means the worker should block.
	 */
	private final int waitState = 3, notifyState = 4;

	/**
	 * Starting at waitState makes the worker block until the first playAt or dispose.
	 */
	private int state = waitState;

	private GUIFactory guiFactory = null;

	private Activity activity = null;

	private Resources resources = null;

	private VideoSurfaceView videoView = null;

	private Dialog dialog = null;

	/**
	 * Copied into the dialog window's attributes each time a video is shown.
	 */
	private int windowX = 0, windowY = 0, windowWidth = 0, windowHeight = 0;

	private String videoPath = null;

	private FinishListener finishListener = null;

	private final Object lock = new Object();

	/**
	 * Cleared only by signal(true); the worker leaves its loop at the next wake-up.
	 */
	private boolean running = true;

	public VideoDialogController(GUIFactory guiFactory, Activity activity,
			Resources resources, String videoURL) {

		this.guiFactory = guiFactory;

		this.activity = activity;

		this.resources = resources;

		videoPath = videoURL;

		// A playAt that arrives before the worker reaches its wait is not lost, because state is
		// checked before waiting.
		new Thread(this).start();
	}

	/**
	 * Given to each new video view. Returning false from onError makes MediaPlayer call its
	 * completion listener after a player-reported error, so such errors also end in onFinished.
	 */
	private class StateBridge implements VideoSurfaceView.PlaybackStateListener {

		@Override
		public void onStateChanged(int state) {
			// 5 is the completed state
			if (state == 5
					&& finishListener != null) {

				finishListener.onFinished();
			}
		}

		@Override
		public boolean onError(int what, int extra) {

			return false;
		}

	}

	/**
	 * Inflates the layout resource named "video", looks up the bars and buttons by name, and wires
	 * each one to its listener. The video view is inserted at child index 0 so it fills the layout
	 * and is drawn beneath the controls.
	 */
	private RelativeLayout createControllerLayout(VideoSurfaceView videoView) {

		RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater()
				.inflate(Utils.getResourcesId(activity, "video", "layout"),
						null);
		RelativeLayout topBar = (RelativeLayout) layout.findViewById(Utils
				.getResourcesId(activity, "video_TopBar", "id"));
		RelativeLayout bottomBar = (RelativeLayout) layout.findViewById(Utils
				.getResourcesId(activity, "video_BottomBar", "id"));
		Button closeBtn = (Button) layout.findViewById(Utils.getResourcesId(
				activity, "video_CloseBtn", "id"));
		Button resumeBtn = (Button) layout.findViewById(Utils.getResourcesId(
				activity, "video_ResumeBtn", "id"));
		Button pauseBtn = (Button) layout.findViewById(Utils.getResourcesId(
				activity, "video_PauseBtn", "id"));
		Button stopBtn = (Button) layout.findViewById(Utils.getResourcesId(
				activity, "video_StopBtn", "id"));

		closeBtn.setOnClickListener(new CloseClickListener(this, closeBtn));
		resumeBtn.setOnClickListener(new ResumeClickListener(this, resumeBtn));
		pauseBtn.setOnClickListener(new PauseClickListener(this, pauseBtn));
		stopBtn.setOnClickListener(new StopClickListener(this, stopBtn));
		videoView.setOnClickListener(new ToggleControlsListener(this, closeBtn,
				topBar, bottomBar, resumeBtn, pauseBtn, stopBtn));

		layout.addView(videoView, 0, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		return layout;
	}

	/**
	 * Places the dialog at windowX and windowY from the top-left corner with the requested size.
	 * Assigning FLAG_NOT_TOUCH_MODAL replaces all other flags and lets touches outside the dialog
	 * reach the windows behind it.
	 */
	private void configureWindow(Dialog dialog) {

		Window window = dialog.getWindow();

		window.setFormat(PixelFormat.RGBA_8888);

		WindowManager.LayoutParams layoutParams = window.getAttributes();

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		layoutParams.x = windowX;

		layoutParams.y = windowY;

		layoutParams.width = windowWidth;

		layoutParams.height = windowHeight;

		window.setAttributes(layoutParams);
	}

	/**
	 * A String becomes a path. An AssetFileDescriptor supplies its descriptor, offset and length.
	 * A bare FileDescriptor keeps length 0, which the view treats as the whole file. Any other
	 * type sets no source, so no player opens.
	 */
	private void setVideoSource(VideoSurfaceView videoView, Object videoSourceObj) {

		FileDescriptor fd = null;

		long fdOffset = 0, fdLength = 0;

		if (videoSourceObj instanceof String) {

			videoView.setVideoPath((String) videoSourceObj);

		} else {

			if (videoSourceObj instanceof AssetFileDescriptor) {

				AssetFileDescriptor afd = (AssetFileDescriptor) videoSourceObj;

				fd = afd.getFileDescriptor();

				fdOffset = afd.getStartOffset();

				fdLength = afd.getLength();

			} else {

				if (videoSourceObj instanceof FileDescriptor) {

					fd = (FileDescriptor) videoSourceObj;
				}
			}

			if (fd != null) {

				videoView.setVideoFileDescriptor(fd, fdOffset, fdLength);
			}
		}
	}

	void showVideo(Object videoSourceObj) {

		// a second playAt closes the dialog and player of the first
		stop();

		videoView = new VideoSurfaceView(activity);

		videoView.setPlaybackListener(new StateBridge());

		setVideoSource(videoView, videoSourceObj);

		// The view has no surface yet, so no player exists here. start only records the playing
		// target, which the prepared callback acts on once the dialog shows and the surface is
		// created.
		videoView.start();

		RelativeLayout layout = createControllerLayout(videoView);

		int resId = Utils.getResourcesId(activity, "dialogVideo", "style");

		dialog = new Dialog(activity, resId);

		dialog.setContentView(layout);

		configureWindow(dialog);

		dialog.show();
	}

	@Override
	public void pause() {

		// Does nothing before the first show or after stop.
		if (videoView != null)
			videoView.pause();
	}

	@Override
	public void playAt(int windowX, int windowY, int windowWidth,
			int windowHeight, FinishListener finishListener) {

		this.windowX = windowX;

		this.windowY = windowY;

		this.windowWidth = windowWidth;

		this.windowHeight = windowHeight;

		this.finishListener = finishListener;

		signal(false);
	}

	/**
	 * Wakes the worker. With stop true it also clears running, so the worker exits instead of
	 * showing the video again. state is set before taking the lock, so a worker that is not yet
	 * waiting skips the wait.
	 */
	public void signal(boolean stop) {

		if (stop)
			running = false;

		state = notifyState;

		synchronized (lock) {

			lock.notify();
		}
	}

	@Override
	public void play() {

		if (videoView != null)
			videoView.start();
	}

	@Override
	public void resume() {

		play();
	}

	@Override
	public void stop() {

		// Both references are nulled, so repeated calls and later pause or play do nothing. The
		// worker keeps running, so a later playAt can show the video again.
		if (videoView != null) {

			videoView.stopPlayback();

			videoView = null;
		}

		if (dialog != null) {

			dialog.dismiss();

			dialog = null;
		}
	}

	@Override
	public void dispose() {

		// Ends the worker before closing, then clears the listener so StateBridge can no longer
		// reach the caller.
		signal(true);

		stop();

		finishListener = null;
	}

	/**
	 * Resolves the source once, then loops: block until signalled, clear the request, and queue a
	 * show task unless stopping.
	 */
	@Override
	public void run() {

		Object videoSourceObj = null;

		// An address starting with "/" is appended to the configured server URI and downloaded
		// under its last path segment; "/media/a.mp4" is saved as "a.mp4". The returned string
		// becomes both videoPath and the source.
		if (videoPath.startsWith("/")) {

			String filePath = EMPConfig.newInstance().getServerUri()
					.concat(videoPath);

			videoPath = videoPath.substring(videoPath.lastIndexOf("/") + 1,
					videoPath.length());

			videoSourceObj = videoPath = resources.downloadAndSaveFile(
					filePath, videoPath);

		} else if (!videoPath.startsWith("http://")) {

			videoSourceObj = resources.getLocalFilePath(videoPath);

		} else {

			videoSourceObj = videoPath;
		}

		while (running) {

			synchronized (lock) {

				// Waits only if no request is pending. An interrupt just ends the wait, and the
				// loop continues.
				if (state == waitState)
					try {

						lock.wait();

					} catch (InterruptedException e) {

					}

				// Reset while still holding the lock, so the next pass blocks again. Several
				// signals sent while the worker is busy collapse into one show.
				state = waitState;
			}

			// dispose's signal(true) lands here, so the worker exits without queuing a show.
			if (running == false)
				break;

			// The same resolved source is reused for every playAt.
			guiFactory.addGUITask(new ShowVideoTask(this, videoSourceObj));
		}
	}

}
