package com.zalnolia.emp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolia.emp.android.EMPActivity;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.qrcode.lua.LuaQRCode;
import com.zalnolia.emp.reader.lua.ReaderLua;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.test.lua.APPLua;

/**
 * The app's start Activity: the page engine with the app's own Lua libraries, starting from the
 * local start page.
 */
public class MainActivity extends EMPActivity {

	public static Activity currentView_ = null;
	public static EMPLua mEmpLua = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		currentView_ = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * libapplua adds the app's objects native (LuaNative) and share (LuaShare) to Lua through
	 * EMPLua.addJavaInterface; libempreader adds the attachment reader.
	 */
	@Override
	public void onAddLua(EMPLua empLua) {
		mEmpLua = empLua;
		System.loadLibrary(APPLua.APPLUA_LIB);
		APPLua.addLua(empLua.getCLua());
		System.loadLibrary(ReaderLua.READER_LIB);
		ReaderLua.addLua(empLua.getCLua());
	}

	/**
	 * QR scan results go back to Lua.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LuaQRCode.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The start page is kept in the history, so Back returns to it.
	 */
	@Override
	public void onLoadStartPage(EMPRender render) {
		render.loadLocalFile("assets:main.xml", true);
	}
}
