/*
 * Runs a real prosody XMPP server as a child process for the whole class. The first test sends a
 * notification IQ and a pubsub event from a second account and checks that they reach Android's
 * notification manager and a Lua listener, and that tapping the notification calls Lua again. The
 * second test feeds a canned pubsub items reply through Smack's parser into NodeItemsSyncListener
 * and reads the stored rows back. await and alerted poll Robolectric state while idling the main
 * looper.
 */
package com.zalnolia.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalnolia.emp.test.MainActivity;
import com.zalnolia.emp.test.MainActivityTest;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** Push and pub-sub against Debian's prosody on a free loopback port; the test's own account plays the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Started once in startProsody and destroyed in stopProsody; every test in the class shares
	 * it.
	 */
	private static Process prosody;
	private static int port;

	@BeforeClass
	public static void startProsody() throws Exception {
		File dir = Files.createTempDirectory("prosody").toFile();
		new File(dir, "data").mkdir();
		// Binding port 0 lets the OS pick a free port, and closing the socket right away leaves
		// the port for prosody's c2s listener.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		File cfg = new File(dir, "prosody.cfg.lua");
		// The config keeps prosody on loopback without TLS or server-to-server links, with plain
		// auth and in-band registration so the test can create its account, and with a pubsub
		// component; its pid, data and log files all go in the temp dir.
		Files.write(cfg.toPath(), ("run_as_root = true\npidfile = \"" + dir + "/prosody.pid\"\ndata_path = \"" + dir + "/data\"\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"register\"; }\nmodules_disabled = { \"s2s\"; \"tls\"; }\n"
				+ "allow_registration = true\nc2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"\ninterfaces = { \"127.0.0.1\" }\nc2s_ports = { " + port + " }\n"
				+ "s2s_ports = {}\ncomponent_ports = {}\nhttp_ports = {}\nhttps_ports = {}\n"
				+ "log = { { levels = { min = \"info\" }, to = \"file\", filename = \"" + dir + "/prosody.log\" } }\n"
				+ "VirtualHost \"127.0.0.1\"\nComponent \"pubsub.ermp\" \"pubsub\"\n").getBytes("UTF-8"));
		// -F keeps prosody in the foreground, so this Process is the server itself and destroy
		// stops it; its output goes to out.txt.
		prosody = new ProcessBuilder("prosody", "--config", cfg.getPath(), "-F").redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		// Polls every 100 ms until a TCP connect to the port succeeds; each failed attempt asserts
		// that the 10 s deadline has not passed, so a server that never listens fails the setup.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				assertTrue("prosody did not start", System.currentTimeMillis() < end);
			}
		}
	}

	@AfterClass
	public static void stopProsody() throws Exception {
		prosody.destroy();
		// waitFor blocks until the process has actually exited.
		prosody.waitFor();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Checks every 50 ms for up to 15 s, and idles the main looper each round so that posted
		// UI work such as dialogs and notifications gets to run.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String alerted() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null until a dialog has been shown; otherwise the dialog's message as a string.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void notificationAndPubSubEventReachAndroidAndLua() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivityTest.startApp();
		// loadString returns null on success; the chunk registers a listener that alerts
		// "node/item" and starts the XMPP service against the local server.
		assertEquals(null, MainActivity.mEmpLua.loadString("xmpp:setPubSubListener(function(node, item) window:alert(node .. '/' .. item) end) "
				+ "xmpp:startService('1234567890', '127.0.0.1:" + port + "')"));
		// Robolectric records started services without running them
		Intent[] started = new Intent[1];
		// Waits until the service start has been recorded; the one-element array lets the lambda
		// hand the intent out.
		await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		// Runs the recorded NotificationService start by hand, then waits for the pubsub sync to
		// be enabled.
		Robolectric.buildService(NotificationService.class, started[0]).create().startCommand(0, 1);
		await(() -> PubSubSync.syncEnabled);

		XMPPConnection server = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", port));
		server.connect();
		// In-band registration creates the sending account; the config's allow_registration
		// permits it.
		new AccountManager(server).createAccount("ewp_pubsub", "pw");
		server.login("ewp_pubsub", "pw", "server");
		NotificationPacket n = new NotificationPacket();
		n.setType(IQ.Type.SET);
		n.setTo(NotificationService.jid);
		n.setTitle("Pay day");
		n.setMessage("Salary arrived");
		// An IQ set addressed to the service's jid, carrying a title and a message.
		server.sendPacket(n);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// The message shows up as the notification's text extra.
		assertEquals("Salary arrived", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a pubsub event as the server sends it, closed by SHIM headers
		Message event = new Message(NotificationService.jid, Message.Type.headline);
		// The extension writes the raw event XML followed by a SHIM headers element, in the shape
		// the server sends.
		event.addExtension(new PacketExtension() {
			public String getElementName() { return "event"; }
			public String getNamespace() { return "http://jabber.org/protocol/pubsub#event"; }
			public String toXML() {
				return "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='/home/ermp/ewp_pubsub/news'>"
						+ "<item id='i2'><entry><title>Rates</title><summary>New rates</summary></entry></item></items></event>"
						+ "<headers xmlns='http://jabber.org/protocol/shim'/>";
			}
		});
		server.sendPacket(event);
		// Lua receives the node as its last path segment, "news", together with the item id i2;
		// the same event also posts a second notification.
		await(() -> "news/i2".equals(alerted()));
		await(() -> shadowOf(nm).getAllNotifications().size() == 2);
		// Clears the dialog record so that the next await sees only an alert raised by the tap.
		ShadowAlertDialog.reset();
		// tapping the notification calls Lua again and brings the app up
		Notification tapped = null;
		for (Notification shown : shadowOf(nm).getAllNotifications()) { // in no set order
			// Keeps the notification titled "Rates", the title of the pubsub entry.
			tapped = "Rates".equals(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? shown : tapped;
		}
		// The content PendingIntent's saved intent is for CallbackLaunchService; Robolectric only
		// records such starts, so the service is built and started here.
		Robolectric.buildService(CallbackLaunchService.class, shadowOf(tapped.contentIntent).getSavedIntent()).create().startCommand(0, 1);
		await(() -> "news/i2".equals(alerted()));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(XmppService.stop());
		server.disconnect();
	}

	@Test
	public void itemsReplyIsStoredUnderItemIdWithDisplayTime() throws Exception {
		// an items reply as Smack reads it off the stream, with the providers the push service registers
		Class.forName(NotificationService.class.getName());
		// Loading NotificationService just above runs its static initialiser, which registers the
		// pubsub providers parseIQ relies on; namespace processing lets those providers match by
		// namespace.
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='result' id='2'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
				+ "<items node='/home/ermp/ewp_pubsub/news'>"
				+ "<item id='a'><entry><title>A</title><published>P</published><content>it's</content></entry></item>"
				+ "<item id='b'><entry><title>B</title><published>P</published><updated>U</updated></entry></item>"
				+ "</items></pubsub></iq>"));
		// Moves the parser onto the iq start tag, where parseIQ begins reading.
		parser.next();
		IQ reply = PacketParserUtils.parseIQ(parser, null);
		// A new database named xmpppubsub.db replaces the shared instance before the listener
		// writes to it.
		PubSubDatabase.instance = new PubSubDatabase(RuntimeEnvironment.getApplication(), "xmpppubsub.db");
		// The listener is given the node name "news" and stores each item under its item id.
		new NodeItemsSyncListener("news").processPacket(reply);
		JSONObject a = PubSubDatabase.instance.queryToJson("select * from pubsub_items where item_id = 'a'").getJSONObject(0);
		JSONObject b = PubSubDatabase.instance.queryToJson("select * from pubsub_items where item_id = 'b'").getJSONObject(0);
		// Item a has no updated element, so its time comes from published, and its content keeps
		// the apostrophe.
		assertEquals("news A P it's", a.get("node_id") + " " + a.get("title") + " " + a.get("time") + " " + a.get("content"));
		// Item b has both elements, and updated is the one stored as its time.
		assertEquals("U", b.get("time"));
	}
}
