// Stand-in for the face-recognition vendor's image quality assessment wrapper (com.syrirex face SDK
// and its native library, served by no registry). The engine is not rebuilt: init and destroy do nothing.
package com.syrirex.android.util.recog;

public class QualityAssessmentUtil {

	private static QualityAssessmentUtil sInstance = null;

	public static synchronized QualityAssessmentUtil getInstance() {
		if (sInstance == null) {
			sInstance = new QualityAssessmentUtil();
		}
		return sInstance;
	}

	public void _InitImageQAParams(boolean arg0, boolean arg1) {
	}

	public void _DestroyImageQAParams() {
	}
}
