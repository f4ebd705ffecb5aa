/*
 * Scanning runs on two threads. onResume starts a fresh decode thread, and the camera opens once
 * the preview surface exists. Each one-shot preview frame is posted to the decode thread, which
 * reports success or failure to the main-thread handler. A failure re-arms the one-shot callback,
 * so at most one frame waits for decoding at a time. Autofocus repeats every 1.5 seconds, and
 * onPause releases the camera and stops the decode thread.
 */
package com.zalnolia.qrcode.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnovel.directbank.R;

/**
 * Scans a QR code with the back camera. Preview frames are decoded one at a time on a worker
 * thread until one holds a code; its text goes back as the extra "result" with RESULT_OK. The
 * cancel button or Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback {

	/**
	 * Null while the camera is closed, so the message cases check it before use.
	 */
	Camera mCamera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can start the camera at
	 * once when the surface outlived a pause, since surfaceCreated will not fire again.
	 */
	private boolean mHasSurface;
	// mHandler runs on the main thread, mDecodeHandler on the decode thread; both use handleMessage.
	private Handler mHandler;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_camera);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mHandler = new Handler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper(), this);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (mHasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Quitting drops frames still queued for decoding; onResume builds a new thread each time.
		mDecodeThread.quit();
		// Clears pending focus, retry or result messages so none act after the pause.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	private void startCamera(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// no back camera, camera in use or not permitted
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCamera.startPreview();
		mCamera.autoFocus(this);
		// Only one frame is delivered; decode_failed asks for the next, so frames never pile up
		// faster than they decode.
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The width and height travel in arg1 and arg2 with the raw buffer, read back by the
		// decode case.
		mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Focus is retried 1.5 seconds later whether or not it succeeded, until the camera is
		// released.
		mHandler.sendEmptyMessageDelayed(R.id.auto_focus, 1500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			// the frame's Y plane (NV21) is the grey picture
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					(byte[]) msg.obj, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false)));
			// decode throws ReaderException when the frame holds no code, and reset clears the
			// reader between frames.
			try {
				mHandler.obtainMessage(R.id.decode_succeeded, mReader.decode(bitmap).getText()).sendToTarget();
			} catch (ReaderException e) {
				mHandler.sendEmptyMessage(R.id.decode_failed);
			} finally {
				mReader.reset();
			}
			break;
		case R.id.decode_failed:
			if (mCamera != null) {
				mCamera.setOneShotPreviewCallback(this);
			}
			break;
		case R.id.auto_focus:
			if (mCamera != null) {
				mCamera.autoFocus(this);
			}
			break;
		case R.id.decode_succeeded:
			MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
			if (beep != null) {
				beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				beep.start();
			}
			// The caller reads the decoded text from the "result" extra.
			setResult(RESULT_OK, new Intent().putExtra("result", (String) msg.obj));
			finish();
			break;
		}
		return true;
	}
}
