// Stand-in for the face-recognition vendor's recognition engine wrapper (com.syrirex face SDK and
// its native library, served by no registry). The engine is not rebuilt: init and destroy do nothing.
package com.syrirex.android.util.recog;

public class GraphicsUtil {

	private static GraphicsUtil sInstance = null;

	public static synchronized GraphicsUtil getInstance() {
		if (sInstance == null) {
			sInstance = new GraphicsUtil();
		}
		return sInstance;
	}

	public void RecogInit() {
	}

	public void RecogDestroy() {
	}
}
