package com.zalnolia.emp.test;

import static com.zalnolia.emp.test.MainActivityTest.find;
import static com.zalnolia.emp.test.MainActivityTest.findBody;
import static com.zalnolia.emp.test.MainActivityTest.startApp;
import static com.zalnolia.emp.test.MainActivityTest.texts;
import static com.zalnolia.emp.test.MainActivityTest.waitForPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.InputSubmit;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.server.EMPServer;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPTips;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app against the bank's server stand-in (stubs/server) on 127.0.0.1:4002, the address the
 * start page sets. Scripts run on the start page's Lua engine and hand results to Java through the
 * history.
 */
@RunWith(RobolectricTestRunner.class)
public class BankServerTest {
	/**
	 * Log lines read as "METHOD path?query"; tests inspect them by prefix or exact match, and the
	 * server's upgrading and breakNext fields change its next answers.
	 */
	private EMPServer server;
	private MainActivity activity;
	/**
	 * The start page's render; tlsWithOfflineVersion1 replaces it, together with activity, when it
	 * restarts the app.
	 */
	private EMPRender render;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test; tearDown stops it so the next test can bind port 4002 again.
		server = EMPServer.start(4002, new File("stubs/server"));
		activity = startApp();
		render = MainActivity.mEmpLua.getEMPRender();
		// Cleared so last() and contains() see only this test's entries.
		render.mCache.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void lua(String script) {
		// loadString returns null when the script ran without error.
		assertEquals(null, MainActivity.mEmpLua.loadString(script));
	}

	/** Idles the main looper until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round checks the condition, fails if 30 s have passed, idles the main looper, then
		// sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitForHistory(final int size) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return render.mCache.size() >= size;
			}
		});
	}

	private void waitForRequest(final String prefix) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A copy, because server threads may append to the log while it is scanned.
				for (String line : new ArrayList<String>(server.log)) {
					if (line.startsWith(prefix)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private String last() {
		// Returns the entry history:add put last, as the pop order in the offline removal test
		// shows.
		return (String) render.mCache.peek();
	}

	private List<String> page() {
		return texts(findBody(activity.getWindow().getDecorView()));
	}

	private List<String> tls() throws Exception {
		// An empty options table and a no-op callback; this returns once the first server page,
		// with its "Online banking" label, is showing.
		lua("utility:tls({}, function() end)");
		return texts(waitForPage(activity, "Label Online banking"));
	}

	@Test
	public void tlsShowsTheFirstServerPage() throws Exception {
		List<String> page = tls();
		assertTrue(page.toString(), page.contains("InputSubmit Transfer"));
		// The handshake is the first two requests: hello, then exchange.
		assertTrue(server.log.get(0).startsWith("POST /user/hello?"));
		assertTrue(server.log.get(1).startsWith("POST /user/exchange?"));
	}

	@Test
	public void encryptedHttpPostGetsTheServerReply() throws Exception {
		tls();
		// postSyn returns the reply body directly, so history:add stores the page text.
		lua("history:add(http:postSyn({}, '/bank/balance', 'account=6222'))");
		assertTrue(last().contains("<label>Account 6222: 1,024.00</label>"));
		// an at-sign in the query is no user name: the post still goes to the server
		lua("history:add(http:postSyn({}, '/bank/balance?mail=a@b.cn', 'account=6222'))");
		assertTrue(last().contains("<label>Account 6222: 1,024.00</label>"));
	}

	@Test
	public void encryptedFormFieldsReachTheServer() throws Exception {
		// the certificate of assets/rootCA/A1Cert.crt, not one another test set
		Encryptor.setRSACipherCerString(null);
		// Called after the certificate reset so the handshake uses the app's own certificate.
		tls();
		View body = findBody(activity.getWindow().getDecorView());
		List<EditText> fields = new ArrayList<EditText>();
		// Collected depth-first in layout order: account, amount, then the password field, which
		// is also an InputText.
		collect(body, fields);
		fields.get(0).setText("6222 0001");
		fields.get(1).setText("50.00");
		((InputPassword) fields.get(2)).setPropertyByName("value", "135790");
		find(body, InputSubmit.class).performClick();
		List<String> reply = texts(waitForPage(activity, "Label Transfer sent"));
		// The reply page echoes the decrypted fields, so the account, amount and password must all
		// reach the server intact.
		assertTrue(reply.toString(), reply.contains("Label 50.00 to 6222 0001"));
		assertTrue(reply.contains("Label Signed with password 135790"));
	}

	@Test
	public void formSubmitShowsTheLoadingPageThenOnlyTheReply() throws Exception {
		tls();
		find(findBody(activity.getWindow().getDecorView()), InputSubmit.class).performClick();
		// the main looper's messages one by one, so the window is seen before the reply hides it
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> loading = null;
		// The outer loop sleeps 5 ms while the looper is idle. The inner loop runs one posted task
		// at a time and checks after each for a showing dialog that is not an alert.
		for (long end = System.currentTimeMillis() + 30000; loading == null; Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			while (loading == null && !looper.isIdle()) {
				looper.runOneTask();
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && !(d instanceof AlertDialog) && d.isShowing()) {
					loading = texts(d.getWindow().getDecorView());
				}
			}
		}
		assertEquals(Arrays.asList("Label Loading..."), loading);
		waitForPage(activity, "Label Transfer sent");
		// no alert but the offline update's prompt, which every page load brings back
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any alert shown during the submit must carry the offline prompt text.
			if (d instanceof AlertDialog) {
				assertEquals(EMPTips.getOfflinePromptMustStart(), shadowOf((AlertDialog) d).getMessage().toString());
			}
		}
	}

	@Test
	public void upgradingServerAnswerShowsTheNoticePage() throws Exception {
		tls();
		// With upgrading set, the next answer is the notice page: it is shown and the script's
		// callback never runs.
		server.upgrading = true;
		lua("http:new():postAsyn({}, '/bank/balance', 'account=6222', function(r) history:add('answered') end, 0)");
		assertTrue(texts(waitForPage(activity, "Label System upgrade")).contains("Label The system is being upgraded. Please try again later."));
		assertFalse(render.mCache.contains("answered"));
	}

	@Test
	public void firstLoginWhileUpgradingAlertsTheNotice() throws Exception {
		// Set before any handshake, so the hello itself meets the upgrade answer and the connect
		// callback never runs.
		server.upgrading = true;
		lua("utility:tls({}, function() history:add('connected') end)");
		assertEquals(EMPTips.getHttpAppUpgrading(), alert());
		assertFalse(render.mCache.contains("connected"));
	}

	@Test
	public void helloAnsweredWithTextAlertsTheTlsFailure() throws Exception {
		// another web server on the port answers the hello with a plain page
		server.stop();
		// Binds the address EMPServer just freed and answers every path with 200 and a text/plain
		// "It works".
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 4002), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "It works".getBytes("US-ASCII");
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		other.start();
		// Stopping in finally frees the port whatever the assertion's outcome.
		try {
			lua("utility:tls({}, function() end)");
			assertEquals(EMPTips.getTLSFail(), alert());
		} finally {
			other.stop(0);
		}
	}

	/** Waits for an alert and returns its message. */
	private static String alert() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void serverPngAndAnimatedGifAreDrawn() throws Exception {
		tls();
		lua("location:replace(http:postSyn({}, '/bank/pictures', 'n=1'), 4, 0, 0, 0)");
		waitForPage(activity, "Label Pictures");
		// the PNG's blue and both frames of the GIF, as the window draws them
		Set<Integer> wanted = new HashSet<Integer>(Arrays.asList(0xff0000ff, 0xffe03030, 0xff30a040));
		// Every 100 ms of looper time the window is drawn into an ARGB bitmap and scanned for the
		// three colours. The loop ends only when all three have been seen; an animated GIF's two
		// frames can only appear over successive draws.
		Set<Integer> drawn = new HashSet<Integer>();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		for (long end = System.currentTimeMillis() + 30000; !drawn.equals(wanted); ) {
			assertTrue("drawn: " + drawn, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			window.draw(new Canvas(picture));
			picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
			for (int pixel : pixels) {
				if (wanted.contains(pixel)) {
					drawn.add(pixel);
				}
			}
		}
	}

	private static void collect(View v, List<EditText> out) {
		// An InputText is added without descending into it; other groups are walked child by
		// child.
		if (v instanceof InputText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void smModeHandshakeAndEnvelope() throws Exception {
		// The SM flag is global; finally turns it off and sets ClientHello's four file names to
		// fixed values so the next test starts with them.
		EMPConfig.newInstance().setUseSM(true);
		try {
			tls();
			lua("history:add(http:postSyn({}, '/bank/balance', 'account=6222'))");
			assertTrue(last().contains("<label>Account 6222: 1,024.00</label>"));
		} finally {
			EMPConfig.newInstance().setUseSM(false);
			ClientHello.CERTIFICATE_PATH = "xx_ca_test.png";
			ClientHello.CERTIFICATE_FILENAME = "cert.dat";
			ClientHello.PUBLIC_KEY_PATH = "pk.dat";
			ClientHello.PRIVATE_KEY_PATH = "sk.dat";
		}
	}

	@Test
	public void appVerifyIsRefused() throws Exception {
		tls();
		lua("utility:appVerify(function(r) history:add('verified') end)");
		// Waits for the request to be logged, then gives 500 ms and one idle for a callback that
		// must not come.
		waitForRequest("POST /user/appverify?");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(render.mCache.contains("verified"));
		// no libAppVerify: the sign is "0"
		assertTrue(server.log.get(server.log.size() - 1).contains("&sign=0"));
	}

	/** Confirms the offline update's prompts until the server has had the request. */
	private void confirmPromptsUntil(final String request) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Clicks the negative button of every showing alert on each round, until the exact
				// request line appears in the log.
				for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
					if (d.isShowing()) {
						((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					}
				}
				return server.log.contains(request);
			}
		});
	}

	@Test
	public void offlineResourcesUpdateDownloadCheckAndRemove() throws Exception {
		tls();
		// the update the handshake starts prompts for the must-download resources
		confirmPromptsUntil("GET /offline/ebank/news.xml");
		// Re-checked on each poll, as the download may still be running; the poll ends when the
		// check returns 'true'.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				lua("history:add(tostring(offline:checkOfflineFileWithServer('news.xml', '')))");
				return "true".equals(last());
			}
		});
		// The page is replaced by the downloaded file's text as read from the offline store.
		lua("location:replace(file:read('news.xml', 'text'), 4, 0, 0, 0)");
		assertTrue(texts(waitForPage(activity, "Label Bank news")).contains("Label Read from the offline store."));
		lua("history:add(file:readH5('news.xml', 'text'))");
		assertTrue(last().contains("Bank news"));

		// The history gets remove's result, then the check's. pop returns them newest first: the
		// check's 'false', then remove's 'true'.
		lua("history:add(tostring(offline:removeOfflineFile('news.xml')))"
				+ " history:add(tostring(offline:checkOfflineFileWithServer('news.xml', '')))");
		assertEquals("false", render.mCache.pop());
		assertEquals("true", render.mCache.pop());
	}

	@Test
	public void installDownloadsThePackageAndStartsTheInstaller() throws Exception {
		tls();
		// The callback records "status:progress". A finished download gives 0:100, and the
		// matching package broadcast gives 1:100.
		lua("corp:install('download/directbank.apk?v=2', function(t) history:add(t.status .. ':' .. t.progress) end)");
		final List<Intent> started = new ArrayList<Intent>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every started intent is kept; the wait ends when the newest is a VIEW intent,
				// the installer launch.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					started.add(next);
				}
				return !started.isEmpty() && Intent.ACTION_VIEW.equals(started.get(started.size() - 1).getAction());
			}
		});
		Intent install = started.get(started.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the installer intent points at must hold exactly the bytes the server serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/directbank.apk").toPath()),
				Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
		assertTrue(render.mCache.contains("0:100"));
		assertTrue(server.log.get(server.log.size() - 1).startsWith("GET /download/directbank.apk?v=2&_session_id="));
		// another app's install is no success; the downloaded package's is
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast for com.example.other must not add 1:100; only the broadcast naming the
		// app's own package does.
		assertFalse(render.mCache.contains("1:100"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.selnovel.directbank")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(render.mCache.contains("1:100"));
	}

	@Test
	public void secondTlsTriesTheAbbreviatedHandshakeFirst() throws Exception {
		tls();
		render.mCache.clear();
		// Log entries before this index belong to the first handshake and are skipped.
		int before = server.log.size();
		// the saved server certificate and random make the client try /user/handshake; its
		// one-byte answer sends it through the full handshake
		lua("tls:connect({}, function(t) history:add(t.content) end)");
		waitForHistory(1);
		assertTrue(last().contains("<label class=\"title\">Online banking</label>"));
		List<String> handshake = new ArrayList<String>();
		List<String> log = new ArrayList<String>(server.log);
		for (String line : log.subList(before, log.size())) {
			if (line.startsWith("POST /user/")) {
				// Only the path is kept, so the three handshake requests compare by name in order.
				handshake.add(line.substring(0, line.indexOf('?')));
			}
		}
		assertEquals(Arrays.asList("POST /user/handshake", "POST /user/hello", "POST /user/exchange"), handshake);
	}

	@Test
	public void replyWithAWrongMacFailsTheRequest() throws Exception {
		tls();
		// The next reply for this path is broken. The async callback then sees isReachable false
		// and a nil responseBody, popped body first.
		server.breakNext = "/bank/balance";
		lua("http:new():postAsyn({}, '/bank/balance', 'account=6222', function(r) history:add(tostring(r.isReachable)) history:add(tostring(r.responseBody)) end, 0)");
		waitForHistory(2);
		assertEquals("nil", render.mCache.pop());
		assertEquals("false", render.mCache.pop());
	}

	@Test
	public void sessionTheServerNoLongerHoldsTimesOut() throws Exception {
		tls();
		server.stop();
		// The restarted server holds no session from the earlier handshake, so the post is
		// answered with the session-timeout page.
		server = EMPServer.start(4002, new File("stubs/server"));
		lua("history:add(http:postSyn({}, '/bank/balance', 'account=6222'))");
		assertTrue(last().contains("<label class=\"title\">Session timed out</label>"));
	}

	@Test
	public void wrongServerFinishedFailsTheHandshake() throws Exception {
		// Breaking the exchange reply makes the handshake alert start with its fixed prefix; the
		// callback never runs and the start page stays.
		server.breakNext = "/user/exchange";
		lua("utility:tls({}, function() history:add('connected') end)");
		assertTrue(alert().startsWith("握手数据校验失败。"));
		assertFalse(render.mCache.contains("connected"));
		assertTrue(page().contains("Label DirectBank"));
	}

	/** Runs a script whose callback adds its result to the history; returns that result. */
	private String callback(String script) throws Exception {
		// Clearing first makes the one entry the callback adds the one last() returns.
		render.mCache.clear();
		lua(script);
		waitForHistory(1);
		return last();
	}

	/** Starts the app again with offline version 1 (location:init's, taken by the new EMPRender) and connects. */
	private void tlsWithOfflineVersion1() throws Exception {
		// The tenth argument is the server address, and '1' sits where the offline version goes.
		// startApp then gives a new render that picks these settings up.
		lua("location:init('0', 'ebank', '1.4', '1', '', '0', '1', '0', '0', '127.0.0.1:4002')");
		activity = startApp();
		render = MainActivity.mEmpLua.getEMPRender();
		tls();
	}

	@Test
	public void offlineVersion1AsksTheHashAndDownloads() throws Exception {
		tlsWithOfflineVersion1();
		confirmPromptsUntil("GET /offline/ebank/news.xml");
		// with the summary of what it downloaded, the client's hash check finds the store up to date
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polled because the downloads finish in the background; the hash check reports
				// "0" once the store matches.
				return "0".equals(callback("offline:update_hash(function(r) history:add(tostring(r)) end, {})"));
			}
		});
	}

	@Test
	public void optionalFileAndPlugInDownload() throws Exception {
		tls();
		confirmPromptsUntil("GET /offline/ebank/news.xml");
		// A file of the optional folder is requested at /offline/optional/rates.xml, and the
		// callback reports true.
		assertEquals("true", callback("offline:downfile('rates.xml', 'optional', function(ok) history:add(tostring(ok)) end)"));
		assertTrue(server.log.contains("GET /offline/optional/rates.xml"));
		// the plug-in's folder comes from version 1's description of the optional resources
		tlsWithOfflineVersion1();
		confirmPromptsUntil("GET /offline/ebank/news.xml");
		// After the plug-in download the check finds calc/calc.xml current.
		assertEquals("true", callback("offline:downOptionalFile('calc.zip', function(ok) history:add(tostring(ok)) end, {})"));
		lua("history:add(tostring(offline:checkOfflineFileWithServer('calc/calc.xml', '')))");
		assertEquals("true", last());
		// the plug-in's files read back from where the download put them
		lua("history:add(file:read('calc/calc.xml', 'text')) history:add(file:readH5('calc/calc.xml', 'text'))");
		// Two pops take the readH5 result first, then the plain read's; both must hold the
		// plug-in's text.
		assertTrue(String.valueOf(render.mCache.pop()).contains("Loan calculator"));
		assertTrue(String.valueOf(render.mCache.pop()).contains("Loan calculator"));
	}

	@Test
	public void confirmingTheFirstPromptAfterAPageLoadDownloads() throws Exception {
		// the server's first page stops the update the handshake started and asks the server again
		tls();
		// Waits for the first alert the page load leaves showing, then presses its negative
		// button; the download request must follow.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequest("GET /offline/ebank/news.xml");
	}
}
