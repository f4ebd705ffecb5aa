/*
 * Service that prepares the face models each time it is started. It ensures the model directory
 * exists and copies each of the two raw model resources there if missing. It then initializes the
 * recognition, image-quality and liveness native components in that order, and loads the liveness
 * model only when both copied files are present. On destroy it releases the recognition and
 * quality components.
 */
package com.syrirex.android.facerecog.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.syrirex.android.face.UtilFaceRecog;
import com.syrirex.android.facerecog.ui.MResource;
import com.syrirex.android.facerecog.uitls.CommonUtils;
import com.syrirex.android.util.recog.GraphicsUtil;
import com.syrirex.android.util.recog.QualityAssessmentUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class InitService extends Service {

	static boolean bInitAlive = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("-----initModel------", "---- 前 ----");
		// Runs synchronously in onStartCommand, so the copying and native initialization finish
		// before the start request returns.
		initModel(); // 人脸模型初始化
		Log.e("-----initModel------", "---- 后 ----");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e("-----release-----", "---- 前 ----");
		release();
		Log.e("-----release------", "----后 ----");

	}

	/** 释放模型 **/
	private void release() {

		Log.e("人脸 释放模型", "---- 前 ----");
		GraphicsUtil.getInstance().RecogDestroy();
		QualityAssessmentUtil.getInstance()._DestroyImageQAParams();
		Log.e("人脸 释放模型", "---- 后 ----");
	}

	/** 初始化模型 **/
	private void initModel() {

		// The directory must exist before copyToData opens a FileOutputStream inside it.
		if (!CommonUtils.getFile(CommonUtils.MODEL_MODE_PATH).exists()) {
			CommonUtils.getFile(CommonUtils.MODEL_MODE_PATH).mkdirs();
		}

		// Copies only when the target is missing, so repeated starts reuse files already in place.
		if (!CommonUtils.getFile(CommonUtils.FACEPOSE_MODEL).exists()) {
			int facerect = MResource.getIdByName(getApplication(), "raw",
					"facepose_model");
			copyToData(facerect, "facepose_model.dat");
		}
		if (!CommonUtils.getFile(CommonUtils.LANDMARK_MODEL).exists()) {
			int landmarkrect = MResource.getIdByName(getApplication(), "raw",
					"landmark_model");
			copyToData(landmarkrect, "landmark_model.dat");
		}

		// 前期初始化
		GraphicsUtil.getInstance().RecogInit();

		Log.e("人脸初始化", "---- 后 ----");

		QualityAssessmentUtil.getInstance()._InitImageQAParams(false, true);

		String strPose = CommonUtils.MODEL_MODE_PATH + "/"
				+ "facepose_model.dat";
		String strlandmark = CommonUtils.MODEL_MODE_PATH + "/"
				+ "landmark_model.dat";
		Log.e("活体初始化", "---- 前 ----");

		// If a copy failed and its file was deleted, liveness setup is skipped without error.
		if (CommonUtils.getFile(strPose).exists()
				&& CommonUtils.getFile(strlandmark).exists()) {
			Log.e("devuser", "InitBlinkModel begin" + System.currentTimeMillis());
			// The native int result is only logged here.
			long ptrs = UtilFaceRecog.getInstance().InitBlinkModel(strPose,
					strlandmark);
			Log.e("devuser", "InitBlinkModel end" + System.currentTimeMillis());
			Log.e("initBlinkModel", "活体初始化=" + ptrs);
		}

		Log.e("活体初始化", "---- 后 ----");
	}

	// 将 raw 资源复制到模型目录
	public void copyToData(int ids, String name) {

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// 读取res文件
			is = this.getResources().openRawResource(ids);
			// 写入模型目录
			fos = new FileOutputStream(
					CommonUtils.MODEL_MODE_PATH + "/" + name);
			// Copies in 1024-byte chunks until read returns -1, writing only count bytes so the
			// final short chunk is not padded.
			byte[] buffer = new byte[1024];
			int count = is.read(buffer);
			while (count != -1) {
				fos.write(buffer, 0, count);
				count = is.read(buffer);
			}
			is.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(is);
			closeQuietly(fos);
			// fos is non-null only once the output file was opened, so a failed copy removes its
			// partly written file and the next start copies again.
			if (fos != null) {
				new File(CommonUtils.MODEL_MODE_PATH + "/" + name).delete();
			}
		}
	}

	/**
	 * Ignores null and only logs close errors, so cleanup in the catch block cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

}
