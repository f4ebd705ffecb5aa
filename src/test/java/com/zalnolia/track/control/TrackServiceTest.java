/*
 * Tests tracking against a local HttpServer that plays the tracking endpoint and records each
 * request's query and body in uploads. TrackService is created once, and its intents run
 * synchronously through drain. drain also runs every service intent the app started meanwhile, so
 * work queued by EMPTrackTool, TrackTimerTask or the page scripts completes before the asserts.
 * Row counts in the ev and er tables show what has been stored and what was cleaned after upload.
 * EMPConfig is shared state, so the second test switches tracking off again in a finally block.
 */
package com.zalnolia.track.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnolia.emp.test.MainActivity;
import com.zalnolia.emp.test.MainActivityTest;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.track.EMPTrackTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Records go through TrackService to the tracking endpoint, sent ones are cleaned up; a page
 * shown with tracking on runs mdap/default_track.lua, then mdap/<page>_track.lua.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {

	private HttpServer server;
	private final List<String> uploads = new ArrayList<String>();
	private Application app;
	private TrackService service;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// The loop copies the body until read stops returning data.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				// Each entry is the query, a space, then the body. That is why a startsWith check
				// on an entry tests the query string.
				uploads.add(exchange.getRequestURI().getQuery() + " " + body.toString("UTF-8"));
				// A length of -1 sends a 200 with no response body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		app = RuntimeEnvironment.getApplication();
		// Only onCreate runs here. Intents are handed to onHandleIntent directly by drain, so
		// their work happens on the test thread.
		service = Robolectric.buildService(TrackService.class).create().get();
	}

	@After
	public void tearDown() {
		// Ending tracking and draining what that queues keeps leftover intents from carrying into
		// the next test.
		drain(new Intent("endTrack"));
		server.stop(0);
	}

	/** Runs the given intent and every intent the app started meanwhile, as the service would. */
	private void drain(Intent intent) {
		if (intent != null) {
			service.onHandleIntent(intent);
		}
		// getNextStartedService removes each intent as it returns it. Intents started while
		// earlier ones are handled are picked up too, until the queue is empty.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			service.onHandleIntent(next);
		}
	}

	private int count(String table) {
		// The table name is concatenated into the SQL. Only the literal names ev and er are
		// passed.
		Cursor cursor = Control.DB_MANAGER.getDatabaseAndOpen().rawQuery("select * from " + table, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void eventsAndCrashAreUploadedThenCleaned() {
		EMPTrackTool tool = new EMPTrackTool(app, "k1",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/track");
		// Nothing else has run yet, so this drains only what the EMPTrackTool constructor queued;
		// exactly one upload is expected from it.
		drain(null);
		assertEquals(1, uploads.size());
		assertTrue(uploads.get(0), uploads.get(0).startsWith("apikey=k1&key="));

		tool.track("login");
		tool.trackCrash(1234567L);
		drain(null);
		// After the drain, the tracked event sits as one row in ev, and nothing has been uploaded
		// yet.
		assertEquals(1, count("ev"));
		// The timer task is run directly instead of waiting for a schedule. The upload it queues
		// is handled by the next drain.
		new TrackTimerTask(app).run();
		drain(null);

		assertEquals(2, uploads.size());
		String report = uploads.get(1);
		assertTrue(report, report.contains("\"na\":\"login\""));
		// The crash goes out as an event named "crash" whose "me" is the number as a string.
		assertTrue(report, report.contains("\"na\":\"crash\",\"me\":\"1234567\""));
		assertEquals(0, count("ev"));
		// Both tables being empty shows that the uploaded rows, from ev and from er, were deleted.
		assertEquals(0, count("er"));
	}

	@Test
	public void pageTrackScriptRunsAfterTheDefaultOne() throws Exception {
		EMPConfig config = EMPConfig.newInstance();
		config.setTrack(true);
		config.setEMPTrackTool(new EMPTrackTool(app, "k1", "http://127.0.0.1:" + server.getAddress().getPort() + "/track"));
		try {
			MainActivity activity = MainActivityTest.startApp();
			// file:read names the page for tracking; the track scripts are read where file:write puts them
			assertEquals(null, MainActivity.mEmpLua.loadString("file:write('mdap/default_track.lua', \"tracked = 'default'\")"
					+ " file:write('mdap/tracked_track.lua', \"tracked = tracked .. ' page'\")"
					+ " file:write('tracked.xml', '<content><head/><body><label>Tracked</label></body></content>')"
					+ " location:replace(file:read('tracked.xml', 'text'), 0, 0, 0, 0)"));
			MainActivityTest.waitForPage(activity, "Label Tracked");
			// tostring turns a nil global into "nil", so a script that never ran still yields a
			// readable entry.
			assertEquals(null, MainActivity.mEmpLua.loadString("history:add(tostring(tracked))"));
			// "default page" proves the order. The default script sets 'default' and the page
			// script appends ' page'. Run the other way, the page script would find tracked nil,
			// and the entry would not be "default page".
			assertEquals("default page", MainActivity.mEmpLua.getEMPRender().mCache.peek());
		} finally {
			// Tracking is switched off and the tool cleared even when an assert fails, so later
			// tests start with tracking off.
			config.setTrack(false);
			config.setEMPTrackTool(null);
		}
	}
}
