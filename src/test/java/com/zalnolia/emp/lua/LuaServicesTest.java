/*
 * Exercises the Lua objects a page's engine exposes (database, kv, file, json, system, utility,
 * audio, video) by running script chunks and comparing what they record in the render's history.
 * Each chunk runs through lua(), which clears render.mCache first, so a result list holds only
 * that chunk's h() calls in call order. Side effects are checked from the Java side: the SQLite
 * file and shared preferences the stores write, the write-resources folder, started intents, and
 * Robolectric's media player and dialog shadows. The media tests set static ShadowMediaPlayer
 * hooks before a script creates any player, and poll because playback starts off the test thread.
 */
package com.zalnolia.emp.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.data.SqlDB;
import com.zalnolia.emp.gui.PageTestBase;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Local storage, system info and utility, audio: the Lua API of assets/RYTL.lua as a
// page's engine runs it.
public class LuaServicesTest extends PageTestBase {
	/**
	 * Robolectric's application context, used to reach the telephony service, shared preferences
	 * and the database the scripts write to.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void showPage() throws Exception {
		// An empty page is enough to create render and its Lua engine, which every lua() call
		// needs.
		page("");
	}

	/** Runs a chunk on the page's engine; h(v) adds tostring(v) to the history, which is returned. */
	private List<String> lua(String chunk) {
		// Clearing first is what lets callers compare whole lists; loadString returns null on
		// success, so a script error fails here and shows its message.
		render.mCache.clear();
		assertNull(render.getEMPLua().loadString("local function h(v) history:add(tostring(v)) end " + chunk));
		// A copy, so entries added later by callbacks do not change a list a test is already
		// checking.
		return new ArrayList<String>(render.mCache);
	}

	@Test
	public void scriptsStoreInDatabaseKvFilesAndJson() throws Exception {
		// Trace of the expected list: add, update and delete of an existing key each give 0, and a
		// get after the delete gives nil. A second delete and an update of the now-missing key
		// give 1. The SQL part records '1ab', the row count 1 joined with name a and value b.
		assertEquals(Arrays.asList("0", "v1", "0", "v2", "0", "nil", "1", "1", "1ab"), lua(
				"h(database:addData('k', 'v1')) h(database:getData('k')) h(database:updateData('k', 'v2'))"
				+ " h(database:getData('k')) h(database:deleteData('k')) h(database:getData('k'))"
				+ " h(database:deleteData('k')) h(database:updateData('k', 'x'))"
				+ " local db = database:new() db:open('j13') db:exec('create table t (name text, value text)')"
				+ " db:exec(\"insert into t values ('a', 'b')\") local r = db:exec('select * from t')"
				+ " h(#r .. r[1].name .. r[1].value) db:close()"));
		// put calls return true and get returns the typed value. The table round-trips with its
		// nested list, so t.a .. #t.l is 'x2'. After del the get yields nil.
		assertEquals(Arrays.asList("true", "str", "5", "true", "x2", "true", "nil"), lua(
				"h(kv:putString('s', 'str')) h(kv:get('s')) kv:putInt('i', 5) h(kv:get('i')) kv:putBoolean('b', true)"
				+ " h(kv:get('b')) kv:putTable('t', {a = 'x', l = {1, 2}}) local t = kv:get('t') h(t.a .. #t.l)"
				+ " h(kv:del('s')) h(kv:get('s'))"));
		// writes stay inside write-resources
		assertEquals(Arrays.asList("true", "hello", "false"), lua(
				"file:write('a/b.txt', 'hello') h(file:isExist('a/b.txt')) h(file:read('a/b.txt', 'text'))"
				+ " file:write('../out.txt', 'x') file:remove('a/b.txt') h(file:isExist('a/b.txt'))"));
		// '../out.txt' relative to write-resources would land at FILEROOT/out.txt, so its absence
		// shows the climbing path was not written.
		assertFalse(new File(FileManager.FILEROOT, "out.txt").exists());
		// Mixed arrays keep order and element types both ways. Parsed arrays are 1-based Lua
		// tables, so #o.l is 3 and o.l[3] is 'two', giving 'x3two'.
		assertEquals(Arrays.asList("{\"l\":[1,\"two\"]}", "x3two"), lua(
				"h(json:jsonFromObject({l = {1, 'two'}})) local o = json:objectFromJSON('{\"a\":\"x\",\"l\":[1,2,\"two\"]}')"
				+ " h(o.a .. #o.l .. o.l[3])"));
	}

	@Test
	public void storedValuesAreEncryptedWithTheDeviceKeyExceptImages() throws Exception {
		// One chunk writes the same value through each store, so every check below reads a stored
		// form of 'plain'.
		lua("database:addData('secret', 'plain') kv:putString('secret', 'plain')"
				+ " file:write('s.txt', 'plain') file:write('s.png', 'plain')");
		// database:addData lands in the database.sql table under its key, and the row opens with
		// AESCipher's customer key and IV.
		String row = new SqlDB(app, "database.sql").getData("secret");
		assertEquals("plain", AESAdapter.decrypt(row, AESCipher.customerKey_, AESCipher.customerIv_));
		// kv writes to the kv_pref preferences file and is read back raw here, before any
		// decryption.
		String pref = app.getSharedPreferences("kv_pref", 0).getString("secret", null);
		assertEquals("plain", AESAdapter.decrypt(pref, AESCipher.customerKey_, AESCipher.customerIv_));
		File dir = new File(FileManager.FILEROOT, "write-resources");
		// For the .txt file only inequality with the plain bytes is checked; the .png file must
		// hold them unchanged.
		assertFalse("plain".equals(new String(Files.readAllBytes(new File(dir, "s.txt").toPath()))));
		assertEquals("plain", new String(Files.readAllBytes(new File(dir, "s.png").toPath())));
	}

	@Test
	public void scriptsReadSystemInfoAndUseUtilities() throws Exception {
		// The telephony shadow supplies the id that getInfo('deviceID') reports first. The
		// expected list then has the five getInfo values, the jailbreak result, and the three
		// Base64 results, which all equal the same encoding of 'hi there'. Last come the escape
		// pair, where é becomes its two UTF-8 bytes %C3%A9.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		// isJailBroken runs su: here stubs/src/test/bin/su, a rooted device's
		assertEquals(Arrays.asList("000000000000000", "simulator", "Android", Build.MODEL, Build.VERSION.RELEASE, "true",
				"aGkgdGhlcmU=", "hi there", "aGkgdGhlcmU=", "a%20b%26c%3D%C3%A9", "a b&c=\u00e9"), lua(
				"for _, k in ipairs({'deviceID', 'environment', 'platform', 'model', 'version'}) do h(system:getInfo(k)) end"
				+ " h(system:isJailBroken()) system:openURL('http://127.0.0.1/help') system:openURL('ftp://127.0.0.1/x')"
				+ " local e = utility:base64Encode('hi there') h(e) h(utility:base64Decode(e))"
				+ " h(utility:base64Encode(utility:base64DecodeToBytes(e)))"
				+ " h(utility:escapeURI('a b&c=\u00e9')) h(utility:unescapeURI('a%20b%26c%3D%C3%A9'))"));
		// openURL ran twice. Only the http call starts a VIEW activity, and the second
		// getNextStartedActivity returning null shows the ftp call started nothing.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/help"), view.getData());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Values and encryption types pair by position; each result is URL-escaped and goes to the callback. */
	@Test
	public void passwordEncryptionEncryptsEachValueByItsType() throws Exception {
		// The first certificate of the JDK's cacerts serves only as an RSA public key. A null
		// password loads the store without its integrity check.
		KeyStore cas = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
		Encryptor.setRSACipherCerString(Base64.encode(cas.getCertificate(cas.aliases().nextElement()).getEncoded()));
		// TLS 1.4 with a 32-byte client random and a 48-byte PMS2 is the session state the type
		// '01' value is encrypted under.
		ClientHello.mTlsVersion = ClientHello.TLS_VERSION_1_4;
		ClientHello.mRNS = ClientHello.getClientRandom(32);
		ClientHello.mPMS2 = ClientHello.getClientRandom(48);
		// Type '01' goes with pwd '1 2' and type '00' with acc '6 2'; the callback records pwd
		// then acc.
		List<String> out = lua("utility:passwordEncryption({pwd = '1 2', acc = '6 2'}, {pwd = '01', acc = '00'},"
				+ " function(t) h(t.pwd) h(t.acc) end)");
		// the parsed certificate is kept for the process: drop it for other tests
		Encryptor.setRSACipherCerString(null);
		// The field is private and static, hence setAccessible and set with a null instance.
		Field parsed = Encryptor.class.getDeclaredField("certificate");
		parsed.setAccessible(true);
		parsed.set(null, null);
		// "01": one AES block under the session's once key; "00": not encrypted
		assertEquals(16, Base64.decodeToBytes(Utils.unescapeURIComponent(out.get(0))).length);
		// '6 2' comes back with only its space escaped as %20.
		assertEquals("6%202", out.get(1));
	}

	@Test
	public void scriptPlaysAudioTimesAndPausesResumesAndStops() throws Exception {
		File wav = new File(FileManager.FILEROOT, "write-resources/a.wav");
		wav.getParentFile().mkdirs();
		// 800 one-byte frames at 8000 Hz make 100 ms of 8-bit mono silence, written as a WAV under
		// write-resources.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
				AudioFileFormat.Type.WAVE, wav);
		// the device's player: every source lasts 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Expected results: a.wav loads true and the missing file false. Volume 50 of 100 over 15
		// steps is 7.5, reported as 7/15. Volume 1 would be 0.15 step, reported as 1.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Players are recorded in creation order: get(0) is a's first play, get(1) its replay,
		// get(2) b's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// volume 0-100 over the device's 15 steps; any sound is at least one step
		assertEquals(Arrays.asList("true", "false", "7/15", "1"), lua("a = audio:new() h(a:load('a.wav'))"
				+ " h(audio:new():load('none.wav')) audio:setVolume(50) h(audio:getVolume() .. '/' .. audio:getMaxVolume())"
				+ " audio:setVolume(1) h(audio:getVolume()) a:play(function() history:add('played') end, 2)"));
		// Playback starts asynchronously, so this polls up to 100 × 10 ms for the player to exist
		// and report playing.
		for (int i = 0; i < 100 && (players.isEmpty() || !players.get(0).isPlaying()); i++) {
			Thread.sleep(10);
		}
		lua("a:pause()");
		assertFalse(players.get(0).isPlaying());
		lua("a:resume()");
		assertTrue(players.get(0).isPlaying());
		// 150 ms of main-looper time, more than one 100 ms source, still leaves the history empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(render.mCache.isEmpty());
		// A further 100 ms (250 in all) brings the callback's 'played'.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("played", render.mCache.peek());
		// This play creates a new player, which the loop below waits for as players.get(1).
		lua("a:play(0, 1)");
		for (int i = 0; i < 100 && (players.size() < 2 || !players.get(1).isPlaying()); i++) {
			Thread.sleep(10);
		}
		lua("a:stop() a:dispose()");
		// stop followed by dispose leaves the shadow in END, the state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		// an http source goes to the player as its address
		lua("b = audio:new() b:load('http://127.0.0.1:4002/b.wav') b:play(0, 1)");
		for (int i = 0; i < 100 && (players.size() < 3 || !players.get(2).isPlaying()); i++) {
			Thread.sleep(10);
		}
		// For audio the address is compared in its plain string form; the video test builds its
		// source from the context and a Uri instead.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:4002/b.wav"), shadowOf(players.get(2)).getDataSource());
		lua("b:dispose()");
	}

	/** Waits for the dialog that the video's worker posts after the given one. */
	private static Dialog nextDialog(Dialog before) throws Exception {
		// Each round idles the main looper so a dialog posted by the worker gets shown. After
		// about a second the latest dialog is returned even if unchanged, and the caller's
		// assertion then fails.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void scriptPlaysAnHttpVideoInOneDialog() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Playing an http video shows a dialog whose content holds a SurfaceView as the first
		// child of its layout.
		lua("v = video:new() v:load('http://127.0.0.1:4002/v.mp4') v:play(0, nil)");
		Dialog first = nextDialog(null);
		// the surface comes up: the player opens the address
		ViewGroup layout = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView surface = (SurfaceView) layout.getChildAt(0);
		// The shadow's fake holder does not fire callbacks on its own, so surfaceCreated is called
		// by hand; the player gets its source only then.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(DataSource.toDataSource(app, Uri.parse("http://127.0.0.1:4002/v.mp4")), shadowOf(players.get(0)).getDataSource());
		// playing again closes the first dialog
		lua("v:play(0, nil)");
		// The second play shows a new dialog, and the first one is then no longer showing.
		assertTrue(nextDialog(first).isShowing());
		assertFalse(first.isShowing());
		lua("v:dispose()");
	}
}
