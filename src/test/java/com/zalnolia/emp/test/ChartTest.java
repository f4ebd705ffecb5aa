package com.zalnolia.emp.test;

import static com.zalnolia.emp.test.MainActivityTest.find;
import static com.zalnolia.emp.test.MainActivityTest.startApp;
import static com.zalnolia.emp.test.MainActivityTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.chart.atom.DivPlot;
import com.zalnolia.emp.chart.atom.InputCake;
import com.zalnolia.emp.chart.atom.ULXscale;
import com.zalnolia.emp.chart.atom.ULYscale;
import com.zalnolia.emp.chart.chartrela.PlotZone;
import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.tool.Utils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Charts: pies (input type=cake) and a plot (div type=plot: ul yscale/xscale of li labels, div plotzone
// of li values) with a tips div, loaded as a page by location:replace.
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	static final String HEAD = "<content><head><script><![CDATA[function tip(t) document:getElementsByName('tip')[1]:setPropertyByName('text', t) end]]></script></head><body><label>Chart</label>";
	static final String PLOT = "style='width:300px;height:200px;font-size:12px;color:#333333'>"
			+ "<ul type='yscale'><li>0</li><li>50</li><li>100</li></ul>"
			+ "<ul type='xscale'><li>Q1</li><li>Q2</li><li>Q3</li></ul>"
			+ "<div type='plotzone'><li value='30' style='background-color:#ff8800' onclick=\"tip('Q1 30')\"/>"
			+ "<li value='80' style='background-color:#ff8800' onclick=\"tip('Q2 80')\"/>"
			+ "<li value='50' style=\"filter:progid(startColorStr='#0000ff',endColorStr='#00ffff')\" onclick=\"tip('Q3 50')\"/></div></div>"
			+ "<div type='tips'><label name='tip'>none</label></div></body></content>";

	static Body load(MainActivity activity, String page) throws Exception {
		assertEquals(null, MainActivity.mEmpLua.loadString("location:replace([==[" + page + "]==], 0, 0, 0, 0)"));
		return waitForPage(activity, "Label Chart");
	}

	static Bitmap draw(MainActivity activity) {
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		return picture;
	}

	/** The colour drawn at x, y of the view. */
	static int pixel(Bitmap picture, View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return picture.getPixel(at[0] + (int) x, at[1] + (int) y);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pieAndPlotAreDrawnAndTouchesShowTips() throws Exception {
		MainActivity activity = startApp();
		Body page = load(activity, HEAD
				+ "<input type='cake' percent='0.5' value='A' style='background-color:#ff0000;color:#ffffff' onclick=\"tip('slice A')\"/>"
				+ "<input type='cake' percent='0.25' value='B' checked='checked' style='background-color:#00ff00;color:#ffffff' onclick=\"tip('slice B')\"/>"
				+ "<input type='cake' percent='0.25' value='C' style='background-color:#0000ff;color:#ffffff' onclick=\"tip('slice C')\"/>"
				+ "<div type='plot' selectedtype='1' " + PLOT);
		Bitmap picture = draw(activity);
		FileOutputStream out = new FileOutputStream("target/chart.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The pie is 200 square; the checked slice B (0.25 after 0.5) is centred straight below.
		InputCake cake = find(page, InputCake.class);
		int r = cake.getWidth() / 2;
		assertEquals(Utils.defaultToScreen(200), cake.getWidth());
		assertEquals(-135, cake.getStartAngle());
		assertEquals(Color.GREEN, pixel(picture, cake, r, r * 1.5f));
		// The plot zone takes what the Y labels and X labels leave; Q2's bar (80 of 0..100) is 80% high.
		DivPlot plot = find(page, DivPlot.class);
		ULYscale y = find(plot, ULYscale.class);
		ULXscale x = find(plot, ULXscale.class);
		PlotZone zone = find(plot, PlotZone.class);
		assertEquals(Utils.defaultToScreen(300), plot.getWidth());
		assertEquals(plot.getWidth() - y.getWidth(), zone.getWidth());
		assertEquals(plot.getHeight() - x.getHeight(), zone.getHeight());
		float column = zone.getWidth() / 3f;
		assertEquals(0xffff8800, pixel(picture, zone, column * 1.5f, zone.getHeight() * 0.2f + 2));
		assertNotEquals(0xffff8800, pixel(picture, zone, column * 1.5f, zone.getHeight() * 0.2f - 2));

		// Turning the pie a quarter on brings A (the first slice, B was checked) below; its onclick
		// shows the tip. Then turning it 225 degrees back brings C below.
		touch(cake, MotionEvent.ACTION_DOWN, r, r * 1.5f);
		touch(cake, MotionEvent.ACTION_MOVE, r * 0.5f, r);
		touch(cake, MotionEvent.ACTION_UP, r * 0.5f, r);
		waitForPage(activity, "Label slice A");
		assertEquals(0, cake.getStartAngle());
		touch(cake, MotionEvent.ACTION_DOWN, r, r * 1.5f);
		touch(cake, MotionEvent.ACTION_MOVE, r * 0.5f, r * 0.5f);
		touch(cake, MotionEvent.ACTION_UP, r * 0.5f, r * 0.5f);
		waitForPage(activity, "Label slice C");
		assertEquals(-225, cake.getStartAngle());
		assertEquals(Color.BLUE, pixel(draw(activity), cake, r, r * 1.5f));
		// With selectedtype=1 a tap on the X scale picks the value of that column.
		touch(x, MotionEvent.ACTION_DOWN, column * 1.5f, 5);
		touch(x, MotionEvent.ACTION_UP, column * 1.5f, 5);
		assertEquals(1, zone.getSelected());
		waitForPage(activity, "Label Q2 80");
	}

	@Test
	public void cakesApartAreTwoPiesAndXScalePicksOnlyWithSelectedType() throws Exception {
		MainActivity activity = startApp();
		Body page = load(activity, HEAD
				+ "<input type='cake' percent='1' value='A' style='background-color:#ff0000;color:#ffffff'/><br/>"
				+ "<input type='cake' percent='1' value='B' style='background-color:#00ff00;color:#ffffff'/>"
				+ "<div type='plot' " + PLOT);
		// Each is the first cake of its own pie: 200 square, its one slice centred straight below.
		ViewGroup line = (ViewGroup) find(page, InputCake.class).getParent();
		int pies = 0;
		for (int i = 0; i < line.getChildCount(); i++) {
			if (line.getChildAt(i) instanceof InputCake) {
				InputCake cake = (InputCake) line.getChildAt(i);
				assertEquals(Utils.defaultToScreen(200), cake.getHeight());
				assertEquals(-90, cake.getStartAngle());
				pies++;
			}
		}
		assertEquals(2, pies);
		DivPlot plot = find(page, DivPlot.class);
		ULXscale x = find(plot, ULXscale.class);
		PlotZone zone = find(plot, PlotZone.class);
		touch(x, MotionEvent.ACTION_DOWN, 5, 5);
		touch(x, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(-1, zone.getSelected());
		// A tap on the plot zone picks the column under it.
		touch(zone, MotionEvent.ACTION_DOWN, zone.getWidth() - 5, 5);
		touch(zone, MotionEvent.ACTION_UP, zone.getWidth() - 5, 5);
		assertEquals(2, zone.getSelected());
		waitForPage(activity, "Label Q3 50");
	}
}
