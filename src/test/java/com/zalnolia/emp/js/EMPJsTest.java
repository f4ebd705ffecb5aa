/*
 * Builds a bare activity holding a WebView subclass that records every URL passed to loadUrl, and
 * attaches EMPJs to it. One test scans the recorded scripts for calls shaped like EMPName.method(
 * and requires each to reach a registered interface exposing a public method of that name
 * annotated @JavascriptInterface. The others drive the database and camera bridges directly and
 * read back the javascript: callback URL after the main looper is idled.
 */
package com.zalnolia.emp.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.CameraJsBridge;
import com.zalnolia.emp.DatabaseJsBridge;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The JS objects EMPJs puts into a web view. */
@RunWith(RobolectricTestRunner.class)
public class EMPJsTest {

	/** Keeps every script EMPJs injects. */
	static class ScriptWebView extends WebView {
		final StringBuilder scripts = new StringBuilder();

		ScriptWebView(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			// The URL is kept before super is called, so the shadow still records it as the last
			// loaded URL.
			scripts.append(url).append('\n');
			super.loadUrl(url);
		}
	}

	private ScriptWebView webView;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new ScriptWebView(activity);
		activity.setContentView(webView);
		// The EMPJs instance is not kept; the injection test scans the scripts it has loaded by
		// now, with no further calls.
		new EMPJs(webView, null);
	}

	private String lastScript() {
		// Bridge callbacks are posted to the main looper, so it is idled before the last loaded
		// URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** On API 17+ only @JavascriptInterface methods are visible to the page. */
	@Test
	public void everyInjectedCallReachesAnAnnotatedMethod() {
		// Group 1 is the bridge's registered name and group 2 the method called on it.
		Matcher m = Pattern.compile("(EMP\\w+)\\.(\\w+)\\(").matcher(webView.scripts);
		int calls = 0;
		while (m.find()) {
			Object bridge = shadowOf(webView).getJavascriptInterface(m.group(1));
			assertNotNull(m.group(1), bridge);
			boolean found = false;
			// getMethods includes inherited public methods, and found ORs across them, so any
			// annotated method of that name passes.
			for (Method method : bridge.getClass().getMethods()) {
				found |= method.getName().equals(m.group(2))
						&& method.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue(m.group(), found);
			calls++;
		}
		// The count guards against a scan that matched nothing and so passed without checking
		// anything.
		assertTrue(calls > 30);
	}

	@Test
	public void databaseKeepsOneValuePerKey() {
		DatabaseJsBridge db = (DatabaseJsBridge) shadowOf(webView).getJavascriptInterface("EMPDatabase");
		db.open("notes", "opened");
		assertEquals("javascript:opened(0, \"notes\");", lastScript());
		assertNull(db.exec("notes", "create table t (a text)"));
		db.addData("k", "v1", "added");
		db.addData("k", "v2", "added");
		// Adding a second value under k succeeds with code 0 and replaces v1, as the next read
		// shows.
		assertEquals("javascript:added(0);", lastScript());
		db.getData("k", "got");
		assertEquals("javascript:got(0, \"v2\");", lastScript());
		db.getData("absent", "got");
		// A missing key reports code 1 and passes no value.
		assertEquals("javascript:got(1);", lastScript());
	}

	/** The result comes back through EMPActivity.onActivityResult -> JsCamera -> EMPJs.mCameraHandler. */
	@Test
	public void cameraResultReachesThePage() {
		CameraJsBridge camera = (CameraJsBridge) shadowOf(webView).getJavascriptInterface("EMPCamera");
		camera.open("shot");
		JsCamera.onActivityResult(EMPJs.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(lastScript(), lastScript().startsWith("javascript:shot(0, '"));
		// A cancelled result reports code 1 with an empty quoted path, while RESULT_OK passes 0
		// and a quoted string.
		JsCamera.onActivityResult(EMPJs.CAMERA_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:shot(1, '');", lastScript());
	}
}
