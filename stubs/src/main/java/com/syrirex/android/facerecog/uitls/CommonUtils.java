// Stand-in for the face-recognition vendor's file helpers (com.syrirex face SDK, served by no registry).
package com.syrirex.android.facerecog.uitls;

import android.os.Environment;

import java.io.File;

/**
 * Where InitService copies the model files that AERecogManager.beginRecog looks for.
 */
public class CommonUtils {

	public static final String MODEL_MODE_PATH = Environment.getExternalStorageDirectory().getPath() + "/facerecog";
	public static final String FACEPOSE_MODEL = MODEL_MODE_PATH + "/facepose_model.dat";
	public static final String LANDMARK_MODEL = MODEL_MODE_PATH + "/landmark_model.dat";

	public static File getFile(String path) {
		return new File(path);
	}
}
