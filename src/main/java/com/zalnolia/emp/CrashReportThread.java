/*
 * Thread that records an app crash: it logs the current time and, only when config has tracking on
 * and a track tool is set, reports that time through the tool.
 */
package com.zalnolia.emp;

import android.os.Looper;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPUncaughtExceptionHandler;
import com.zalnolia.emp.tool.Utils;

import java.util.Date;

public class CrashReportThread extends Thread {
	final EMPUncaughtExceptionHandler handler;

	public CrashReportThread(EMPUncaughtExceptionHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		long time = new Date().getTime();
		Utils.printLog("EMPUncaughtExceptionHandler-handleException", "app crashed at "+time);
		if(EMPConfig.newInstance().isTrack()) {
			if(EMPConfig.newInstance().getEMPTrackTool() != null) {
				EMPConfig.newInstance().getEMPTrackTool().trackCrash(time);
			}
		}
		// loop() blocks here, so the thread keeps running after the report and serves messages
		// posted to the Looper prepared at the start.
		Looper.loop();
	}
}
