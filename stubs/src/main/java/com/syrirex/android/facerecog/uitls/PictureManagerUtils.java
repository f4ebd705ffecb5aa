// Stand-in for the face-recognition vendor's snapshot store (com.syrirex face SDK, served by no registry).
package com.syrirex.android.facerecog.uitls;

/**
 * How many pictures a recognition run keeps. The pictures come from the camera preview, which is
 * not rebuilt here, so there are none to reset.
 */
public class PictureManagerUtils {

	private static PictureManagerUtils sManager = null;
	private int mPicNum = 1;

	public static synchronized PictureManagerUtils getPictureManager() {
		if (sManager == null) {
			sManager = new PictureManagerUtils();
		}
		return sManager;
	}

	public void setPicNum(int num) {
		mPicNum = num;
	}

	public void resetPictureManager() {
	}
}
