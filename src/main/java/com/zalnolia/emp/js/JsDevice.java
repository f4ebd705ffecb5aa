/*
 * Exposes one JavaScript-callable method, which calls Utils.getDeviceTestTime and returns nothing
 * to the page.
 */
package com.zalnolia.emp.js;

import android.webkit.JavascriptInterface;

import com.zalnolia.emp.tool.Utils;

/**
 * JS接口,用于获取设备相关信息
 */
public class JsDevice {

	
	
	@JavascriptInterface
	public void time() {
		Utils.getDeviceTestTime();

	}



}
