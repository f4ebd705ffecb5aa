package com.zalnolia.emp.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.syrirex.android.facerecog.AERecogInterface;
import com.syrirex.android.facerecog.AERecogManager;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLuaFunction;

/**
 * Opened by Lua's native:openFace(fn) (LuaNative): runs the face SDK's recognition and ends with
 * fn(code, data), code 0 when recognised, else the SDK's result code or beginRecog's error.
 */
public class FaceActivity extends Activity implements AERecogInterface {

	public static CLuaFunction _callLua = null;
	public static EMPLua _empLua = null;

	private Handler mHandler = new Handler();

	// beginRecog answers -6 until InitService has copied the model files
	private Runnable mBegin = new Runnable() {
		@Override
		public void run() {
			int ret = AERecogManager.getAERecogManager().beginRecog(FaceActivity.this);
			if (ret == -6) {
				mHandler.postDelayed(this, 200);
			} else if (ret != 0) {
				onRecogFinish(ret, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AERecogManager manager = AERecogManager.getAERecogManager();
		manager.initRecog(this);
		Bundle paras = new Bundle();
		paras.putString("timemark", String.valueOf(System.currentTimeMillis()));
		paras.putInt("showbackbtn", 1);
		manager.setParameters(paras);
		manager.setFinishListener(this);
		mBegin.run();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mBegin);
		super.onDestroy();
	}

	@Override
	public void onSnapFinish(int iErrCode, String ptInfor) {
	}

	@Override
	public void onRecogFinish(int iResultCode, String sData) {
		_empLua.callback(_callLua.mFunctionIndex, iResultCode, sData);
		finish();
	}
}
