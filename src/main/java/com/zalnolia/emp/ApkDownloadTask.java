/*
 * Downloads a file from the URL in LuaCorp.mUrl into the app's private files directory as temp.apk
 * and reports percentages to Lua through LuaCorp.callBack. doRun does the transfer and records the
 * file in apkFile. onSuccess passes that file to Utils.installAPP, so it depends on doRun having
 * run first. onFailure reports the stop with 100 and a second argument of 2.
 */
package com.zalnolia.emp;

import android.content.Context;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.LuaCorp;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.tool.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// APK下载任务
public final class ApkDownloadTask extends EMPThreadPool.Task {

	/**
	 * Set by doRun before the transfer starts and read by onSuccess; it stays null until doRun
	 * runs.
	 */
	File apkFile = null;

	final EMPLua lua;

	public ApkDownloadTask(int taskId, EMPLua lua) {
		super(taskId);
		this.lua = lua;
	}

	@Override
	public void doRun() throws Exception {
		InputStream in = null;
		OutputStream out = null;

		Context context = AndroidEMPBuilder.mContext;
		// 最新版本的URL
		URL url = new URL(LuaCorp.mUrl);

		URLConnection con = url.openConnection();
		con.connect();

		// 总共的文件长度
		int maxLength = con.getContentLength();
		long totalDownloadedBytes = 0;

		apkFile = new File(context.getFilesDir(), "temp.apk");
		if (apkFile.exists())
			apkFile.delete();
		try {
			in = new BufferedInputStream(con.getInputStream());
			out = context.openFileOutput(apkFile.getName(),
					Context.MODE_PRIVATE);

			byte[] bytes = new byte[100 * 1024];
			int count = 0;
			while (true) {
				count = in.read(bytes);
				if (count == -1)
					break;
				totalDownloadedBytes += count;
				// getContentLength returns -1 when the server sends no length; then no
				// intermediate progress is reported and only the final 100 arrives.
				if (maxLength > 0) {
					// Multiplying by a long keeps the product from overflowing an int: 600000 of
					// 2000000 bytes gives 60000000 / 2000000 = 30.
					int percent = (int) ((100l * totalDownloadedBytes) / maxLength);
					LuaCorp.callBack(lua, percent, 0);
				}
				out.write(bytes, 0, count);
			}
			// 告诉进度：运行结束
			LuaCorp.callBack(lua, 100, 0);
			out.flush();
		} catch (Exception e) {
			Utils.printException(e);
			// The exception is rethrown after it is logged, so the task still ends as a failure.
			throw e;
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}

	@Override
	public void onFailure() {
		// 告诉进度：任务出现异常，停止下载了
		LuaCorp.callBack(lua, 100, 2);
	}

	// 下载完成后安装APK文件
	@Override
	public void onSuccess() {
		Utils.installAPP(apkFile);
	}
}
