/*
 * Downloads and installs an APK for Lua and reports progress back to it. install builds the URL,
 * stores the callback id and URL in static fields, registers an AppInstallReceiver for package
 * added and replaced broadcasts on the builder's activity, and starts an ApkDownloadTask. callBack
 * hands Lua a table of url, progress and status, and the receiver reports success once the
 * matching package is installed; a final status ends the flow. isInstalled and launch query and
 * open installed apps by package name.
 */
package com.zalnolia.emp.lua;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalnolia.emp.ApkDownloadTask;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.File;

/**
 * 下载更新
 */
public class LuaCorp {
	public static final int Status_Success = 1;
	public static int mCallBackIndex = 0;
	public static String mUrl = null;
	public static Activity mActivity = null;
	public static AppInstallReceiver mReceiver = null;

	static class AppInstallReceiver extends BroadcastReceiver {

		private EMPLua lua = null;

		public void setLua(EMPLua lua) {
			this.lua = lua;
		}

		// 在此接收广播消息
		@Override
		public void onReceive(Context context, Intent intent) {
			PackageManager pm = context.getPackageManager();
			// only the package of the downloaded file counts as installed
			PackageInfo apk = pm.getPackageArchiveInfo(new File(context.getFilesDir(), "temp.apk").getPath(), 0);
			boolean requested = apk != null && apk.packageName.equals(intent.getData().getSchemeSpecificPart());
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Utils.printLog("AppInstallReceiver",
						"----app added:" + intent.getData().getSchemeSpecificPart());
				// Success is reported at 100 percent only while a download is pending and a Lua
				// environment is set.
				if (requested && LuaCorp.mCallBackIndex != 0 && !Utils.isEmpty(LuaCorp.mUrl) && lua != null) {
					callBack(lua, 100, LuaCorp.Status_Success);
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Utils.printLog("AppInstallReceiver",
						"----app removed!" + intent.getData().getSchemeSpecificPart());
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				Utils.printLog("AppInstallReceiver",
						"----app replaced!" + intent.getData().getSchemeSpecificPart());
				if (requested && LuaCorp.mCallBackIndex != 0 && !Utils.isEmpty(LuaCorp.mUrl) && lua != null) {
					callBack(lua, 100, LuaCorp.Status_Success);
				}
			}
		}

	}

	private static void runDownloadTask(EMPLua lua) {
		ApkDownloadTask task = new ApkDownloadTask(0, lua);
		lua.getEMPRender().runTask(task);
	}

	public static void callBack(EMPLua lua, int progree, int status) {
		if (LuaCorp.mCallBackIndex > 0 && !Utils.isEmpty(LuaCorp.mUrl)) {
			CLEntity table = new CLEntity();
			table.put("url", LuaCorp.mUrl);
			// Progress is clamped to 0 to 100, so -5 gives 0 and 150 gives 100.
			progree = progree < 0 ? 0 : progree > 100 ? 100 : progree;
			table.put("progress", progree);
			table.put("status", status);
			lua.callback(LuaCorp.mCallBackIndex, table);
			// 状态为2或成功时结束本次回调
			if (status == 2 || status == LuaCorp.Status_Success) {
				LuaCorp.mUrl = null;
				lua.disposeCallback(LuaCorp.mCallBackIndex);
				LuaCorp.mCallBackIndex = 0;
				LuaCorp.mActivity.unregisterReceiver(LuaCorp.mReceiver);
				LuaCorp.mReceiver = null;
			}
		}
	}

	/**
	 * 下载安装
	 */
	public static void install(String url, int id, int callback) {
		EMPLua lua = EMPLuaFactory.getEMPLua(id);
		// A relative url is joined to the configured server URI, so app.apk becomes the server URI
		// followed by /app.apk; the cookie is then appended after an ampersand.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = EMPConfig.newInstance().getServerUri() + "/" + url;
		}
		if (HttpManager.EMP_COOKIE != null) {
			url = url.trim() + "&" + HttpManager.EMP_COOKIE.trim();
		}
		mCallBackIndex = callback;
		mUrl = url;
		if (mReceiver != null && mActivity != null) {
			// A receiver from an earlier install is unregistered first; Android throws
			// IllegalArgumentException when it was already removed, which is only logged.
			try {
				mActivity.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				Utils.printException(e);
			}
		}
		mReceiver = new AppInstallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addDataScheme("package");
		AndroidEMPBuilder builder = (AndroidEMPBuilder) lua.getEMPRender()
				.getEMPBuilder();
		mActivity = builder.mActivity;
		mActivity.registerReceiver(mReceiver, filter);
		mReceiver.setLua(lua);
		// 开始下载任务
		runDownloadTask(lua);
	}

	/**
	 * 检查app是否安装
	 */
	public static boolean isInstalled(String packname) {
		boolean isInstalled = false;
		Context context = AndroidEMPBuilder.mContext;
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException for an absent package, leaving the
			// result false.
			pm.getPackageInfo(packname, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return isInstalled;
	}

	/**
	 * 打开app
	 */
	public static void launch(String packname) {
		Context context = AndroidEMPBuilder.mContext;
		try {
			PackageManager pm = context.getPackageManager();
			Intent appIntent = pm.getLaunchIntentForPackage(packname);
			// Packages without a launch intent are skipped without notice.
			if (appIntent != null) {
				context.startActivity(appIntent);
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
	}

}
