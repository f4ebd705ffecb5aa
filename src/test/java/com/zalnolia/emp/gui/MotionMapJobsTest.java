/*
 * Drives page scripts that animate elements, listen to gestures and touches, and control a map
 * div, then checks the views and the history entries the scripts add. run steps the main looper in
 * 20 ms slices, with a short real sleep so the Lua worker can post results. awaitHistory repeats
 * run until enough entries have arrived. lua clears the history, runs a chunk and returns a copy
 * of what it added. Tests compare sets where entries may arrive in any order, and lists where the
 * order is fixed.
 */
package com.zalnolia.emp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.zalnolia.emp.gui.atom.DivMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// Animation, transition, gesture and touch events, and the map div, driven by page
// scripts through the engine.
public class MotionMapJobsTest extends PageTestBase {
	/** Lets animations, timers and the Lua worker run for ms of looper time. */
	private static void run(int ms) throws InterruptedException {
		// ms / 20 slices: run(600) is 30 slices of 20 ms, and any value under 20 runs nothing.
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep gives other threads, such as the Lua worker, time to post their
			// results to the looper.
			Thread.sleep(5);
		}
	}

	private static void touch(View view, int action, long time, float x, float y) {
		// The down time is always 0, and the caller gives the event time, so gesture timing comes
		// from these values and not from the clock.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/** Idles the looper until the history holds n entries. */
	private void awaitHistory(int n) throws InterruptedException {
		// Stops after at most 300 rounds, about 6 s of looper time, even if fewer than n entries
		// have arrived.
		for (int i = 0; i < 300 && render.mCache.size() < n; i++) {
			run(20);
		}
	}

	private List<String> lua(String chunk) {
		render.mCache.clear();
		// loadString returns null when the chunk runs without error.
		assertEquals(null, render.getEMPLua().loadString(chunk));
		return new ArrayList<String>(render.mCache);
	}

	@Test
	public void scriptAnimatesElementsAndHearsGesturesAndTouches() throws Exception {
		page("<script><![CDATA[function go()\n"
				+ " local d, l, t = document:getElementById('d'), document:getElementById('l'), document:getElementById('t')\n"
				+ " transition:setStartListener(d, function() history:add('alpha start') end)\n"
				+ " transition:setStopListener(d, function() history:add('alpha stop') end)\n"
				+ " transition:alpha(d, 0.5, 0.1)\n"
				+ " transition:setStopListener(l, function() history:add('scale stop') end)\n"
				+ " transition:scale(l, 2, 2, 0.1)\n"
				+ " transition:setStopListener(t, function() history:add('move stop') end)\n"
				+ " transition:translate(t, 30, 10, 0.1)\n"
				+ " local a = animation:newFrames({'icon.png', 'icon.png'})\n"
				+ " animation:setFrame(a, {x = 0, y = 0, width = 20, height = 20})\n"
				+ " animation:setDuration(a, 1)\n"
				+ " animation:setRepeatCount(a, 2)\n"
				+ " animation:add(a, document:getElementById('f'))\n"
				+ " animation:setStartListener(a, function() history:add('frames start') end)\n"
				+ " animation:setStopListener(a, function() history:add('frames stop') end)\n"
				+ " animation:play(a)\n"
				+ " gesture:setTapListener(document:getElementById('g'), function(e) history:add('tap ' .. e.tag) end)\n"
				+ " local h = document:getElementById('h')\n"
				+ " for _, n in ipairs({'touchstart', 'touchmove', 'touchend'}) do\n"
				+ "  h:addEventListener(n, function(s) local p = s.targetTouches[1]\n"
				+ "   history:add(n .. ' ' .. p.viewX .. ',' .. p.viewY .. ' ' .. p.target:getAttribute('id')) end, 'page')\n"
				+ " end\n"
				+ "end]]></script>",
				"<div id='d' style='width:100px;height:50px;background-color:#ff0000;'/>"
				+ "<label id='l' style='font-size:20px;'>text</label>"
				+ "<div id='t' style='left:0px;top:200px;width:40px;height:40px;'/><div id='f' style='width:100px;height:50px;'/>"
				+ "<div id='g' style='width:100px;height:100px;'/><div id='h' style='width:100px;height:100px;'/>");
		// 600 ms covers the 0.1 s transitions and the start of the frame animation, but not its 2
		// s total, so "frames stop" must not be there yet.
		render.doLua("go()");
		run(600);
		assertEquals(new HashSet<String>(Arrays.asList("alpha start", "alpha stop", "scale stop", "move stop", "frames start")),
				new HashSet<String>(render.mCache));
		// The frame animation adds one child to f, which holds the frames.
		ViewGroup frames = (ViewGroup) ((ViewGroup) view("f")).getChildAt(0);
		assertEquals(1, frames.getChildCount());
		// two passes of two frames in 1 s each; then the frames' view goes
		run(2000);
		// After 2 s more of looper time both passes are over: the stop listener has run and the
		// frames view has been removed from f.
		assertEquals("frames stop", render.mCache.peek());
		assertEquals(0, frames.getChildCount());
		// A scale of 2 doubles the 20 px font to 40.
		assertEquals(40f, ((TextView) view("l")).getTextSize(), 0);
		AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) ((View) view("t")).getLayoutParams();
		// The translate by 30, 10 moves t from 0, 200 to 30, 210 in its absolute layout params.
		assertEquals(Arrays.asList(30, 210), Arrays.asList(moved.x, moved.y));

		render.mCache.clear();
		touch(view("g"), MotionEvent.ACTION_DOWN, 0, 10, 10);
		// A down and an up 50 ms apart at the same point make a tap on g, whose event tag is 1.
		touch(view("g"), MotionEvent.ACTION_UP, 50, 10, 10);
		touch(view("h"), MotionEvent.ACTION_DOWN, 0, 10, 20);
		// Each touch is awaited before the next, so every event reaches Lua before the following
		// one is sent.
		awaitHistory(1);
		touch(view("h"), MotionEvent.ACTION_MOVE, 10, 30, 20);
		awaitHistory(2);
		touch(view("h"), MotionEvent.ACTION_UP, 20, 30, 25);
		// Four entries in all: three touch events on h and the tap on g. touchend is expected at
		// the last move point, 30,20, not at the up point 30,25.
		awaitHistory(4);
		assertEquals(new HashSet<String>(Arrays.asList("touchstart 10,20 h", "touchmove 30,20 h", "touchend 30,20 h", "tap 1")),
				new HashSet<String>(render.mCache));
	}

	@Test
	public void newAnimationAddedAndPlayedRunsForItsSecondsAndCallsItsListeners() throws Exception {
		page("<div id='d' style='width:100px;height:50px;'/>");
		// Robolectric's clock only moves while the looper is idled, so this marks the uptime
		// before the script runs.
		long start = SystemClock.uptimeMillis();
		lua("a = animation:newAnimation(function() history:add('end') end)"
				+ " animation:setStartListener(a, function() history:add('start') end) animation:setDuration(a, 1)"
				+ " animation:add(a, document:getElementById('d')) animation:play(a)");
		assertEquals("start", history());
		// the looper's clock runs through the animation's frames; at its end the view lets it go
		long ran = SystemClock.uptimeMillis() - start;
		// A 1 s duration means at least 1000 ms of looper time passed while the chunk ran, with
		// less than 500 ms over.
		assertTrue(String.valueOf(ran), ran >= 1000 && ran < 1500);
		assertEquals(null, ((View) view("d")).getAnimation());
		View d = view("d");
		// Position and size before stopping, compared again after the stop.
		int[] place = {d.getLeft(), d.getTop(), d.getWidth(), d.getHeight()};
		// stop still calls the end listener once, even though the animation has already run its
		// course.
		assertEquals(Arrays.asList("end"), lua("animation:stop(a)"));
		// stopping clears the animation and leaves the element where it was
		run(100);
		assertTrue(d.getParent() != null);
		assertArrayEquals(place, new int[] {d.getLeft(), d.getTop(), d.getWidth(), d.getHeight()});
	}

	@Test
	public void transitionToReportsItsEndOnce() throws Exception {
		page("<label id='l'>text</label>");
		// from sets alpha 1, then to fades the label to 0.5 over 0.1 s.
		lua("local l = document:getElementById('l') transition:from(l, {alpha = 1})"
				+ " transition:setStopListener(l, function() history:add('end') end) transition:to(l, {alpha = 0.5}, 0.1)");
		run(400);
		assertEquals(Arrays.asList("end"), render.mCache);
		// The alpha ends up in the text colour; 0.5 of 255 truncates to 127, which is 0x7f in the
		// top byte.
		assertEquals(0x7f, ((TextView) view("l")).getCurrentTextColor() >>> 24);
	}

	@Test
	public void gesturesReportDragStepsSwipeDirectionAndLongPress() throws Exception {
		page("<div id='g' style='width:200px;height:200px;'/>");
		lua("local g = document:getElementById('g')"
				+ " gesture:setDragListener(g, function(e) history:add('drag ' .. e.x .. ',' .. e.y) end)"
				+ " gesture:setSwipeListener(g, function(e) history:add('swipe ' .. e.direction) end)"
				+ " gesture:setLongTapListener(g, function(e) history:add('long ' .. e.x .. ',' .. e.y) end)");
		// Lets the listener registration reach the view before any touch is sent.
		run(100);
		View g = view("g");
		// A down at 150,10 and a move to 100,40 make the drag report -50,30, the change from the
		// down point.
		touch(g, MotionEvent.ACTION_DOWN, 0, 150, 10);
		touch(g, MotionEvent.ACTION_MOVE, 10, 100, 40);
		Thread.sleep(100);
		// The up at 20,45, 30 ms after the down, ends a fast motion of -130 in x, which is read as
		// a swipe left.
		touch(g, MotionEvent.ACTION_UP, 30, 20, 45);
		Thread.sleep(300);
		run(100);
		assertEquals(Arrays.asList("drag -50,30", "swipe left"), render.mCache);
		render.mCache.clear();
		// Held for 1 s of looper time plus 300 ms of real time without moving, the press is
		// reported as a long tap at its own point.
		touch(g, MotionEvent.ACTION_DOWN, 0, 30, 40);
		run(1000);
		Thread.sleep(300);
		touch(g, MotionEvent.ACTION_UP, 1000, 30, 40);
		assertEquals(Arrays.asList("long 30,40"), render.mCache);
	}

	@Test
	public void scriptPlacesMarkersCentresAndSetsTheMapAndReadsThemBack() throws Exception {
		page("<script><![CDATA[function go()\n"
				+ " local m = document:getElementById('map')\n"
				+ " m:addAnnotation('30.5', '114.25', 'A', 'first')\n"
				+ " m:addAnnotation('30.51', '114.26', 'B', '')\n"
				+ " m:addAnnotation('30.49', '114.24', 'C', '')\n"
				+ " m:setCenter(30.5, 114.25)\n"
				+ " m:setMapType('satellite')\n"
				+ " m:setMapZoomEnabled(0)\n"
				+ " m:setMapScrollEnabled(0)\n"
				+ " history:add('set')\n"
				+ "end]]></script>", "<div id='map' type='map' style='width:300px;height:200px;'/>");
		render.doLua("go()");
		history();
		// 200 ms of looper time lets the map apply what the script set.
		run(200);
		AMap map = ((MapView) ((DivMap) view("map")).getChildAt(0)).getMap();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMapScreenMarkers()) {
			titles.add(String.valueOf(marker.getTitle()));
		}
		// one marker for each annotation; the centre's marker has no title
		Collections.sort(titles);
		// Three annotations plus the centre's marker; sorting fixes the order, and String.valueOf
		// turns the centre marker's missing title into "null".
		assertEquals(Arrays.asList("A", "B", "C", "null"), titles);
		assertEquals(30.5, map.getCameraPosition().target.latitude, 1e-5);
		assertEquals(114.25, map.getCameraPosition().target.longitude, 1e-5);
		// The script sets no zoom, so 13 is the level the map has after setCenter.
		assertEquals(13f, map.getCameraPosition().zoom, 0);
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		// setMapZoomEnabled(0) turns off both the zoom controls and zoom gestures, and
		// setMapScrollEnabled(0) turns off scroll gestures.
		assertFalse(map.getUiSettings().isZoomControlsEnabled() || map.getUiSettings().isZoomGesturesEnabled()
				|| map.getUiSettings().isScrollGesturesEnabled());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.6);
		fix.setLongitude(114.3);
		// The simulated network fix becomes the user location that getUserLocation reads back
		// below.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// Annotations come back in the order they were added, with title, subtitle, lat and lon;
		// the user location comes back as a pair.
		assertEquals(Arrays.asList("1Afirst30.5,114.25", "2B30.51,114.26", "3C30.49,114.24", "30.6,114.3"), lua(
				"local m = document:getElementById('map') m:setMapType('other')"
				+ " for i, a in ipairs(m:getAllAnnotations()) do history:add(i .. a.title .. a.subtitle .. a.lat .. ',' .. a.lon) end"
				+ " local u = m:getUserLocation() history:add(u[1] .. ',' .. u[2])"));
		idle();
		// "other" is the road map with traffic
		assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
		assertTrue(map.isTrafficEnabled());
	}
}
