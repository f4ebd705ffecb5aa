/*
 * SurfaceView wrapping a MediaPlayer with an integer state machine: 0 idle, 1 preparing, 2
 * prepared, 3 playing, 4 paused, 5 completed, -1 error. A finished seek is reported to the
 * listener as 6 but never stored. currentState is where the player is, and targetState is what the
 * caller asked for; the separate listener classes update both. A source setter stores the source
 * and calls openVideo, which builds a player only once the surface exists (otherwise
 * surfaceCreated calls it). prepareAsync ends in PreparedListener, which applies pending seeks and
 * starts playback if requested.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoSurfaceView extends SurfaceView {

	public static enum MediaType {

		LIVE, VIDEO;
	}

	private final int idleState = 0;// idle

	private final int completedState = 5;// completed

	public interface PlaybackStateListener {

		public void onStateChanged(int state);

		public boolean onError(int what, int extra);
	}

	private String logTag = "VideoView";

	/**
	 * Package-visible so the listener and callback classes can read and change it directly.
	 */
	int currentState = 0;// idle

	int targetState = 0;// idle

	private final boolean seekable = true;

	SurfaceHolder surfaceHolder = null;

	MediaPlayer mediaPlayer = null;

	private Uri uri = null;

	private String path = null;

	private FileDescriptor fileDescriptor = null;

	private FileInputStream openedStream = null;

	private long fdOffset = 0, fdLength = 0;

	private Context context = null;

	PlaybackStateListener playbackListener = null;

	private MediaType mediaType = MediaType.VIDEO;

	int currentPosition = 0;

	private int duration = 0;

	int bufferPercent = 0;

	/**
	 * Added by seekTo to every requested position; saved positions are kept relative to it.
	 */
	int seekOffset = 0;

	private int measuredWidth = 0, measuredHeight = 0;

	private int startPosition = 0;

	private int bufferedPosition = 0;

	/**
	 * A seek requested before the player was ready, in milliseconds relative to seekOffset; zero
	 * means none unless seekOffset is nonzero.
	 */
	int seekWhenPrepared;

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(
			this);

	private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(
			this);

	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(
			this);

	private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingUpdateListener(
			this);

	private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

	/**
	 * Keeps the stream in openedStream so the caller can close it after setDataSource. Returns
	 * null if opening fails, after printing the exception.
	 */
	private FileDescriptor openFileDescriptor(String path) {
		FileDescriptor fd = null;
		FileInputStream fileInputStream = null;
		File file = new File(path);
		try {
			fileInputStream = new FileInputStream(file);
			openedStream = fileInputStream;
			fd = fileInputStream.getFD();
		} catch (FileNotFoundException e) {
			Utils.printException(e);
		} catch (IOException e) {
			Utils.printException(e);
		}
		return fd;
	}

	private void closeOpenedStream() {
		if (openedStream != null) {
			try {
				openedStream.close();
			} catch (IOException e) {
				Utils.printException(e);
			}
			openedStream = null;
		}
	}

	/**
	 * resetTS true also forgets the requested state. false keeps it, so a recreated surface can
	 * resume playing.
	 */
	void releaseMediaPlayer(boolean resetTS) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = idleState;
			if (resetTS) {
				targetState = idleState;
			}
		}
	}

	void notifyState(int state) {
		if (playbackListener != null) {

			playbackListener.onStateChanged(state);
		}
	}

	void log(String me) {
		Utils.printLog(logTag, me);
	}

	/**
	 * True once a player exists and has finished preparing without error, which means states 2 to
	 * 5. Before that, start, seek and pause only record targets.
	 */
	final boolean isInPlaybackState2() {
		return (mediaPlayer != null) && (currentState != -1)
				&& (currentState != idleState) && (currentState != 1);
	}

	public VideoSurfaceView(Context context) {
		super(context);

		initVideoView();
	}

	private void initVideoView() {

		this.context = getContext();

		measuredWidth = 0;
		measuredHeight = 0;

		getHolder().setKeepScreenOn(true);

		getHolder().setSizeFromLayout();

		getHolder().addCallback(surfaceCallback);

		// Push buffers let MediaPlayer render into the surface on older Android versions.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		currentState = idleState;

		targetState = idleState;
	}

	/**
	 * Seeks when a position was saved or an offset is set. A pending 0 with seekOffset 1000 still
	 * seeks the player to 1000.
	 */
	final void applyPendingSeek() {

		if ((seekWhenPrepared != 0) || (seekOffset != 0)) {

			log("initSeek mSeekWhenPrepared:" + seekWhenPrepared);

			seekTo(seekWhenPrepared);
		}
	}

	final void openVideo() {

		log("openVideo mUri:" + uri + " mSurfaceHolder:" + surfaceHolder);

		// Needs both a source and a surface. If either is missing it does nothing, and
		// surfaceCreated calls it again later.
		if (((uri != null) || (path != null) || (fileDescriptor != null))
				&& (surfaceHolder != null)) {

			{
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "pause");
				getContext().sendBroadcast(i);
			}// pause background music

			// Releases any earlier player but keeps targetState, so a requested start survives the
			// rebuild.
			releaseMediaPlayer(false);

			try {

				bufferPercent = 0;

				// Marks the player as preparing until PreparedListener sets 2.
				currentState = 1;

				mediaPlayer = new MediaPlayer();

				mediaPlayer.setOnPreparedListener(preparedListener);

				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

				mediaPlayer.setOnCompletionListener(completionListener);

				mediaPlayer.setOnErrorListener(errorListener);

				mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

				// The URI is checked before the path, so an http address, which setVideoPath
				// stores as both, goes through this branch.
				if (uri != null) {

					mediaPlayer.setDataSource(context, uri);

				} else if (path != null) {

					// The stream is closed right after setDataSource returns; the player doesn't
					// need it after that.
					try {
						mediaPlayer.setDataSource(openFileDescriptor(path));
					} finally {
						closeOpenedStream();
					}

				} else if (fileDescriptor != null) {

					// A positive length plays only that slice of the file, as with an asset
					// descriptor. Zero plays from the descriptor as a whole.
					if (fdLength > 0) {

						mediaPlayer.setDataSource(fileDescriptor, fdOffset,
								fdLength);

					} else {

						mediaPlayer.setDataSource(fileDescriptor);
					}
				}

				mediaPlayer.setDisplay(surfaceHolder);

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				mediaPlayer.setScreenOnWhilePlaying(true);

				// Preparation continues in the background, and PreparedListener or ErrorListener
				// reports the outcome.
				mediaPlayer.prepareAsync();

			} catch (IOException ex) {

				// Failures while setting the source are reported through the same error listener
				// as player errors, using MEDIA_ERROR_UNKNOWN.
				currentState = -1;

				targetState = -1;

				errorListener.onError(mediaPlayer,
						MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

			} catch (IllegalArgumentException ex) {

				currentState = -1;

				targetState = -1;

				errorListener.onError(mediaPlayer,
						MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * Starts only a prepared player. Otherwise it just records target 3, so PreparedListener or
	 * surfaceChanged starts playback later.
	 */
	public void start() {

		log("start isInPlaybackState() " + isInPlaybackState2());

		if (isInPlaybackState2()) {

			mediaPlayer.start();

			currentState = 3;
		}

		targetState = 3;
	}

	/**
	 * Positions are relative: the player receives msec + seekOffset, so 5000 with offset 2000
	 * seeks to 7000. Before the player is ready, the relative value is saved for applyPendingSeek.
	 */
	public void seekTo(int msec) {

		log("seekTo isInPlaybackState " + isInPlaybackState2() + "  msec:"
				+ (msec + seekOffset) + "   " + currentState);

		if (isInPlaybackState2()) {

			mediaPlayer.seekTo(msec + seekOffset);

			seekWhenPrepared = 0;

		} else {

			seekWhenPrepared = msec;
		}
	}

	public void setPlaybackListener(PlaybackStateListener listener) {
		playbackListener = listener;
	}

	public void setVideoFileDescriptor(FileDescriptor afd, long offset,
			long length) {

		fileDescriptor = afd;

		// path is cleared because openVideo checks the path before the descriptor.
		path = null;

		fdOffset = offset;

		fdLength = length;

		seekWhenPrepared = 0;

		openVideo();

		requestLayout();

		invalidate();
	}

	public void setVideoPath(String path) {

		this.path = path;

		// an http address is opened as a uri, not as a file
		uri = path.startsWith("http://") ? Uri.parse(path) : null;

		// Clears any pending seek so a new source starts from the beginning, plus seekOffset.
		seekWhenPrepared = 0;

		openVideo();

		requestLayout();

		invalidate();
	}

	public boolean isPlaying() {
		return (isInPlaybackState2() && (mediaPlayer.isPlaying()));
	}

	/**
	 * Pauses only a player that is actually playing. Target 4 is always recorded, so a prepare
	 * still in progress won't start playback on its own.
	 */
	public void pause() {

		if (isPlaying()) {

			mediaPlayer.pause();

			currentState = 4;
		}

		targetState = 4;
	}

	/**
	 * Unlike releaseMediaPlayer, this stops the player first and also resets targetState when a
	 * player exists, so a later surface change won't restart it.
	 */
	public void stopPlayback() {
		log("stopPlayback play completion!!!");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = idleState;// idle
			targetState = idleState;// idle
		}
	}

	/**
	 * Takes the full size the parent offers, ignoring the video's aspect ratio, and fixes the
	 * surface buffer to that size once a surface exists.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		log("onMeasure width " + measuredWidth + " height " + measuredHeight);
		if (surfaceHolder != null) {
			surfaceHolder.setFixedSize(measuredWidth, measuredHeight);
		}
	}
}
