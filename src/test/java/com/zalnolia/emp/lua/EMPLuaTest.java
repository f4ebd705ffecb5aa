/*
 * Creates an EMPRender on a plain activity, loads its Lua scripts, and drives the engine through
 * loadString and doSLTParser. Results are read from render.mCache, where history entries land,
 * with peek giving the latest. The tests cover Lua calling Java and Java calling Lua back with a
 * table, error reporting by return value and alert dialog, template conversion, and timers.
 */
package com.zalnolia.emp.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.zalnolia.emp.LuaScriptLoadTask;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The Lua engine (libluajava, RYTL.lua, SLT2content.lua) as EMPRender creates and loads it.
@RunWith(RobolectricTestRunner.class)
public class EMPLuaTest {
	private AndroidEMPBuilder builder;
	private EMPRender render;
	private EMPLua lua;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		builder = new AndroidEMPBuilder(activity);
		render = new EMPRender(builder);
		lua = render.getEMPLua();
		// The engine's scripts are loaded here, before any test runs its own Lua.
		new LuaScriptLoadTask(lua, null).loadScripts(null);
	}

	@Test
	public void scriptCallsJavaAndJavaCallsBackWithTable() {
		// loadString returns null on success and the error text otherwise. After one add,
		// history:length() is 1 and get(0) is 'a', giving "1a".
		assertEquals(null, lua.loadString("history:add('a') history:add(history:length() .. history:get(0))"
				+ " window:setOnPhysKeyListener(function(t) history:add(t.key .. #t.list) end)"));
		assertEquals("1a", render.mCache.peek());
		// The list uses keys 1 and 2, so the Lua length operator sees 2 and the listener adds
		// "back2".
		CLEntity list = new CLEntity();
		list.put(1, "x");
		list.put(2, "y");
		CLEntity t = new CLEntity();
		t.put("key", "back");
		t.put("list", list);
		AndroidEMPBuilder.getPhysKeyListener(builder).onClick(t, 0);
		assertEquals("back2", render.mCache.peek());
	}

	@Test
	public void luaErrorIsAlerted() {
		String error = lua.loadString("local page = nil\npage.title = 'x'");
		assertTrue(error, error.contains(":2: attempt to index local 'page'"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(error, shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void templateIsConvertedAndPlainXmlPassesThrough() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><content><body><label>a</label></body></content>";
		// A document with no template markers comes back unchanged, XML declaration included.
		assertEquals(xml, lua.doSLTParser(xml, 0));
		lua.loadString("rows = {'x', 'y'}");
		// The mode argument 2 is visible to the template as mode, so each row prints as 2:x and
		// 2:y.
		assertEquals("<content><body><label>2:x</label><label>2:y</label></body></content>",
				lua.doSLTParser("<content><body><?lua for _, r in ipairs(rows) do ?><label><?= mode ?>:<?= r ?></label>"
						+ "<?lua end ?></body></content>", 2));
	}

	@Test
	public void timerFiresOnceAndRepeating() throws InterruptedException {
		// The two startTimer calls differ only in their third argument. The first must add 'once'
		// a single time; the second repeats until its own callback stops it when n reaches 3.
		assertEquals(null, lua.loadString("n = 0 timer:startTimer(function() history:add('once') end, 10, 0, 20)"
				+ " t = timer:startTimer(function() n = n + 1 history:add('tick' .. n)"
				+ " if n == 3 then timer:stopTimer(t) end end, 10, 1, 20)"));
		// Polls for up to about two seconds until both entries have appeared.
		for (int i = 0; i < 200 && !(render.mCache.contains("once") && render.mCache.contains("tick3")); i++) {
			Thread.sleep(10);
		}
		// The extra wait gives any further firing time to show up as a second 'once' or a 'tick4'.
		Thread.sleep(100);
		assertEquals(1, Collections.frequency(render.mCache, "once"));
		assertTrue(render.mCache.contains("tick3"));
		assertFalse(render.mCache.contains("tick4"));
	}
}
