/*
 * Loads the FacePose_jni native library on class load and hands out one lazily created shared
 * instance for native pose-model setup and liveness checks on NV21 frames.
 */
package com.syrirex.android.face;

public class UtilFaceRecog
{

	static {
		System.loadLibrary("FacePose_jni");
	}

	public static UtilFaceRecog getInstance()
	{
		if (m_Instance == null) {
			m_Instance = new UtilFaceRecog();
		}
		return m_Instance;
	}

	private static UtilFaceRecog m_Instance = null;

	public native long DetectAliveStatus(int faceNum, int[] faceRect,
       int[] nMarknoses, double[] pose, byte[] nv21, int w, int h,
       int[] state, int pose_frame_motion_count);
	// 初始化模型文件
	public native int InitBlinkModel(String facePosePath, String landmarkPath);
}
