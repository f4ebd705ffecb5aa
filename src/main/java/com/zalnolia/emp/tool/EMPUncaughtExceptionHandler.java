/*
 * Installed as the process-wide default uncaught-exception handler, it records a crash and then
 * ends the process. init stores the Context and the previously installed handler before
 * registering itself. On a crash it sends the stack trace to the editor log, starts a
 * CrashReportThread, and collects package and Build fields into a map. It writes that map and the
 * stack trace to a timestamped file on external storage, then forwards the exception to the extra
 * handler if one was set, or else to the previous default, and kills its own process.
 */
package com.zalnolia.emp.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalnolia.emp.CrashReportThread;
import com.zalnolia.emp.tool.EMPEditorHandler.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EMPUncaughtExceptionHandler implements UncaughtExceptionHandler {
	/**
	 * 当catch住了没能处理的异常时：
	 * 
	 * 1.log 
	 * 2.发通知给EMPEditor 
	 * 3.杀死进程，退出程序
	 */
	public static final String TAG = "EMPUncaughtExceptionHandler";
	private static EMPUncaughtExceptionHandler instance = null;
	/**
	 * The handler that was installed before init; it is used only when no extra handler is set.
	 */
	private UncaughtExceptionHandler defaultUncaughtHandler = null;
	private UncaughtExceptionHandler extraHandler = null;

	private Context context;

	/**
	 * Raw map of String to String, filled by collectDeviceInfo and read by saveCrashLog. Entries
	 * persist between calls, and a later value replaces an earlier one with the same key.
	 */
	private Map deviceInfo = new HashMap();

	/**
	 * Dash-separated pattern so the formatted time can sit inside a file name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

	private EMPUncaughtExceptionHandler() {
	}
	
	/**
	 * Builds key=value lines from deviceInfo, then appends the stack traces, and writes the result
	 * to a crash log file on external storage. Returns the file name, or null if writing throws.
	 * When storage is not mounted nothing is written, but the name is still returned.
	 */
	private String saveCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) deviceInfo
				.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain until getCause returns null, printing each cause into the same
		// buffer.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		sb.append(writer.toString());
		String fileName = null;
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The millisecond timestamp is appended because the formatted time has only one-second
			// resolution, so two crashes within one second get different names.
			fileName = "crash-" + time + "-" + timestamp + ".log";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File crashLogDir = new File(Environment.getExternalStorageDirectory(), "zalnolia/crash/");
				if(!crashLogDir.exists()) {
					crashLogDir.mkdirs();
				}
				
				FileOutputStream fos = new FileOutputStream(new File(crashLogDir, fileName));
				try {
					// getBytes uses the platform default charset.
					fos.write(sb.toString().getBytes());
				} finally {
					// The stream is closed even if write throws; that exception then reaches the
					// outer catch, which sets the name to null.
					fos.close();
				}
			}
		} catch (Exception e) {
			Utils.printException(e);
			fileName = null;
		}
		return fileName;
	}
	
	private boolean reportCrash(Throwable ex) {
		if (ex == null) {
			return false;
		}

		// Started before the device info is collected and the log written, and never joined here.
		CrashReportThread crashReportThread = new CrashReportThread(this);
		crashReportThread.start();
		
		collectDeviceInfo(context);
		// The returned file name is discarded. The method returns true for any non-null ex,
		// whether or not the file was written.
		saveCrashLog(ex);
		return true;
	}

	public static EMPUncaughtExceptionHandler getInstance() {
		if (instance == null) {
			instance = new EMPUncaughtExceptionHandler();
		}
		return instance;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// Reads versionName and versionCode of this app's package. A NameNotFoundException is
			// logged and the Build fields are still collected.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
			Utils.printException(e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Reads each Build field statically through get(null). A field whose value is null
				// throws on toString, and the catch skips it.
				deviceInfo.put(field.getName(), field.get(null).toString());
				Utils.printLog(TAG, field.getName() + " : "
						+ field.get(null));
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
	}

	public UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
		return defaultUncaughtHandler;
	}

	public void init(Context context) {
		this.context = context;
		// Saved before replacing it, so delegation reaches the handler that was in place. Call
		// init once, because a second call would store this same object as the previous handler.
		defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public final void setExtraHandler(UncaughtExceptionHandler extraHandler) {
		this.extraHandler = extraHandler;
	}

	@Override
	public void uncaughtException(Thread ethread, Throwable ex) {
        // The editor notification comes first, so it is sent even if reportCrash later throws.
        Utils.sendLogToEditor(LogType.ERROR,
				new String[] { Log.getStackTraceString(ex) });
        reportCrash(ex);
		
		// Only one delegate runs: the extra handler takes precedence over the saved default.
		if (extraHandler != null)
			extraHandler.uncaughtException(ethread, ex);
		else if (null != defaultUncaughtHandler)
			defaultUncaughtHandler.uncaughtException(ethread, ex);

		Utils.printLog(TAG + "-globalException", "exit");
		// Ends the process whether or not the delegate returned; System.exit(1) runs afterwards if
		// execution continues.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
