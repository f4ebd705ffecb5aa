/*
 * Lets a Lua script start the QR scanner and get back the scanned text. open stores the Lua index
 * and callback id in static fields and starts CaptureActivity for a result. onActivityResult later
 * reads those fields to call back into that Lua instance. Because the fields are static, a second
 * open before a result overwrites the first pending callback.
 */
package com.zalnolia.emp.qrcode.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.qrcode.zxing.activity.CaptureActivity;

public class LuaQRCode {
    private static int mLuaIndex;
    private static int mCallIndex;
    /**
     * onActivityResult must receive this same code, or it ignores the result.
     */
    public static int REQUEST_CODE_QRCode=1002;
	/**
	 * 调用摄像头扫描二维码
	 */
	public static void open(int luaIndex, int callbackId) {

		mLuaIndex  = luaIndex;
		mCallIndex = callbackId;
		
		EMPLua emplua = EMPLuaFactory.getEMPLua(luaIndex);
		EMPRender render = emplua.getEMPRender();
		Activity activity = AndroidEMPBuilder.getActivity(render);
		Context context = AndroidEMPBuilder.mContext;
		Intent intent = new Intent(context, CaptureActivity.class);

		activity.startActivityForResult(intent, REQUEST_CODE_QRCode);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_QRCode == requestCode) {
			/**
			 * 处理扫描结果并回调Lua
			 */
			String result = "";
			// A cancelled or failed scan still fires the callback, with an empty string, so the
			// Lua side is always answered and disposed.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				result = bundle.getString("result");
			}
			
			EMPLua emplua = EMPLuaFactory.getEMPLua(mLuaIndex);
			emplua.callbackAndDispose(mCallIndex, result);
		}
	}
}
