/*
 * Checks that an uncaught exception in a thread goes through the application's crash handling. The
 * exception reaches the extra handler, a logError service start named crash is recorded, and one
 * log file with the version name and the exception chain is written to mounted external storage.
 * Tracking is switched on with an EMPTrackTool aimed at an unused loopback port, and all of it is
 * switched off again in finally.
 */
package com.zalnolia.emp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.track.EMPTrackTool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Crash handling: a thread's uncaught exception is logged to the SD card and reported as a crash. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsLoggedAndReported() throws Exception {
		EMPApplication app = (EMPApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EMPConfig config = EMPConfig.newInstance();
		config.setTrack(true);
		config.setEMPTrackTool(new EMPTrackTool(app, "k", "http://127.0.0.1:1/track"));
		// A serviceInit start has been recorded by this point; taking it off the queue here leaves
		// the crash report as the next started service.
		assertEquals("serviceInit", shadowOf(app).getNextStartedService().getAction());
		final Throwable[] passedOn = new Throwable[1];
		// the handler passes the exception on, then ends the process: stop it there
		app.setExtraHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
				throw new Error("not in tests");
			}
		});
		Intent report;
		try {
			Thread crash = new Thread() {
				public void run() {
					throw new IllegalStateException("boom", new ArithmeticException("cause"));
				}
			};
			crash.start();
			// join waits for the thread, and so for the handlers, to finish before polling for the
			// report.
			crash.join();
			// Polls every 20 ms for up to 5 s, since the report's service start may be recorded
			// after the thread has ended.
			for (long end = System.currentTimeMillis() + 5000; (report = shadowOf(app).getNextStartedService()) == null; Thread.sleep(20)) {
				assertTrue("no crash report", System.currentTimeMillis() < end);
			}
		} finally {
			// The extra handler and the track settings are shared state, so they are reset even
			// when polling fails.
			app.setExtraHandler(null);
			config.setTrack(false);
			config.setEMPTrackTool(null);
		}
		assertEquals("boom", passedOn[0].getMessage());
		assertEquals("logError crash", report.getAction() + " " + report.getStringExtra("name"));
		// Exactly one file in this directory means the crash was logged once.
		File[] logs = new File(Environment.getExternalStorageDirectory(), "zalnolia/crash").listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("versionName=") && log.contains("IllegalStateException: boom")
				&& log.contains("ArithmeticException: cause"));
	}
}
