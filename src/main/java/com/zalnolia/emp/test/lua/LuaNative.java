/*
 * Keeps an EMPRender and, from any thread, posts a task to the UI thread of
 * MainActivity.currentView_. That task starts FaceActivity and hands it the Lua callback and
 * MainActivity.mEmpLua through FaceActivity's static fields.
 */
package com.zalnolia.emp.test.lua;

import android.content.Intent;

import com.zalnolia.emp.lua.java.CLuaFunction;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.test.FaceActivity;
import com.zalnolia.emp.test.MainActivity;

public class LuaNative {
	EMPRender mEMPRender = null;

	public LuaNative(EMPRender empRender) {
		mEMPRender = empRender;
	}

	// 在UI线程打开FaceActivity，并传入Lua回调函数
	public void openFace(final Object callLua) {

		MainActivity.currentView_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(MainActivity.currentView_, FaceActivity.class);
				MainActivity.currentView_.startActivity(intent);
				// The cast runs inside the posted task, so a callLua that is not a CLuaFunction
				// throws ClassCastException on the UI thread, not in openFace.
				FaceActivity._callLua = (CLuaFunction) callLua;
				FaceActivity._empLua = MainActivity.mEmpLua;
			}
		});

	}
}
