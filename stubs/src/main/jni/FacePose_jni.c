/*
 * Stand-in for the face-recognition vendor's native libFacePose_jni (the liveness engine behind
 * com.syrirex.android.face.UtilFaceRecog), which is not to be had. The engine is not rebuilt:
 * InitBlinkModel (called by InitService once the model files are copied) answers 0 when both
 * model files can be read, -1 otherwise. DetectAliveStatus works on camera frames, which nothing
 * here delivers (RecognizeActivity's stand-in has no camera), so it is left out.
 */
#include <jni.h>
#include <stdio.h>
#if __has_include("com_syrirex_android_face_UtilFaceRecog.h")
#include "com_syrirex_android_face_UtilFaceRecog.h"
#endif

static int readable(JNIEnv *env, jstring path) {
	const char *p = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = p == NULL ? NULL : fopen(p, "rb");
	if (p != NULL) (*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return 0;
	fclose(f);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_syrirex_android_face_UtilFaceRecog_InitBlinkModel(JNIEnv *env, jobject thiz, jstring facePosePath, jstring landmarkPath) {
	return readable(env, facePosePath) && readable(env, landmarkPath) ? 0 : -1;
}
