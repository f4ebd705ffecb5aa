/*
 * Opens the file at bpath in an AttachmentBrowser bound to the render of the given Lua index. A
 * non-empty error text returned by open is shown as an error alert on that render.
 */
package com.zalnolia.emp.reader.lua;

import android.app.Activity;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.reader.AttachmentBrowser;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

public class LuaWindow {

	public static void open(int iLuaIndex, String bpath) {
		//取得Lua对应的EMPRender
		EMPRender render = EMPRender.get(iLuaIndex);
		//取得当前应用程序的Activity
		Activity activity = AndroidEMPBuilder.getActivity(render);
		//创建附件浏览器
		AttachmentBrowser reader = new AttachmentBrowser(activity, render);
		//打开附件，返回错误信息
		String stringError = reader.open(bpath);
		if (!Utils.isEmpty(stringError)) { //打开失败
			render.errorAlert(stringError);
		}
	}
}
