/*
 * Renders pages through the PageTestBase harness and checks the Android views that come out: the
 * view class each tag or type becomes, how style-sheet, class and inline CSS settle colours, sizes
 * and state backgrounds, and where views land in the window. Script tests run Lua through
 * render.doLua. They wait for the entry the script adds to history(), then idle the main looper so
 * queued view changes apply, and only then inspect views. Taps on links and buttons are judged by
 * the activity intents they start or the history entries their listeners add.
 */
package com.zalnolia.emp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.zalnolia.emp.MatrixAnimation;
import com.zalnolia.emp.SpinnerLayout;
import com.zalnolia.emp.SwitchLayout2;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.gui.atom.*;
import com.zalnolia.emp.gui.atom.atomrela.GUIWebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// Page XML + CSS into views (every tag GUIRepository registers) and the DOM API of page
// scripts, through EMPRender.load and the Lua engine.
public class PageJobsTest extends PageTestBase {
	/** Colour of the background the view shows in its present state. */
	private static int background(View view) {
		// getCurrent resolves a state-list background to the drawable chosen for the view's
		// present state, so after setPressed or disabling it yields that state's colour. Only the
		// first gradient colour is read, and a background that is not a GradientDrawable fails the
		// cast.
		return ((GradientDrawable) view.getBackground().getCurrent()).getColors()[0];
	}

	/**
	 * One page holds an example of each tag and type variant; each id is checked for its exact
	 * view class and a parent, then a few views are spot-checked for CSS and attribute effects.
	 */
	@Test
	public void everyRegisteredTagRendersWithItsCss() throws Exception {
		// a red 1x1 GIF where the page reads written resources
		File gif = new File(FileManager.FILEROOT, "write-resources/a.gif");
		// The written-resources folder under FILEROOT is created if absent; the boolean result is
		// ignored because it is also false when the folder already exists.
		gif.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(gif);
		// The bytes are written as they stand; the 'gif' image assertion below reads their first
		// pixel back as opaque red.
		out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0,
				(byte) 0xff, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b});
		out.close();
		// No element carries class 'label', yet the .label rule turns label 'l' red, so here a dot
		// rule named after a tag applies to every element of that tag.
		page("<style>.label{color:#ff0000;}.box{width:100px;height:50px;background-color:#00ff00;}</style>",
				"<label id='l'>text</label><br id='br'/><div id='d' class='box'><label>in</label></div>"
				+ "<div id='wv' type='webview' url='local:x.html'/><div id='map' type='map'/><llv id='llv'/>"
				+ "<form id='f' action='/x'><input type='text' id='t' value='abc' clearmode='always'/><input type='password' id='pw'/>"
				+ "<input type='button' id='bt' value='Go' style='width:120px;height:40px;'/>"
				+ "<input type='reset' id='rs'/><input type='submit' id='sb'/>"
				+ "<input type='checkbox' id='cb' checked='checked'/><input type='radio' id='r' name='r'/>"
				+ "<input type='segment' id='sg' name='s'/><input type='switch' id='sw' name='w'/>"
				+ "<input type='hidden' id='h' value='v'/><input type='elevator' id='e'/>"
				+ "<select id='s'><option id='o1'>one</option><option id='o2' selected='selected'>two</option></select>"
				+ "<textarea id='ta'/></form>"
				+ "<table id='tb'><tr id='tr'><th id='th'/></tr><tr><td id='td'><label>cell</label></td></tr></table>"
				+ "<table type='scrolltable' id='st'><tr><td><label>row</label></td></tr></table>"
				+ "<a id='a' href='tel://1'>a</a><b id='b'>b</b><strong id='sn'>s</strong><i id='i'>i</i><em id='em'>e</em>"
				+ "<img id='img' src='icon.png'/><img id='gif' src='a.gif'/><img id='no' src='none.png'/><richtext id='rt'>r</richtext>"
				+ "<group id='g'><input type='radio' id='gr' name='g'/></group>");
		// Several tags share a view class: llv renders as a Div, strong as B, em as I, and a group
		// becomes a SwitchLayout2; option o1 is left out because only the selected option is
		// looked up.
		Object[][] classes = {{"br", Br.class}, {"d", Div.class}, {"wv", DivWebView.class}, {"map", DivMap.class},
				{"llv", Div.class}, {"f", Form.class}, {"t", InputText.class}, {"pw", InputPassword.class},
				{"bt", InputButton.class}, {"rs", InputReset.class}, {"sb", InputSubmit.class},
				{"cb", InputCheckbox.class}, {"r", InputRadio.class}, {"sg", InputSegment.class},
				{"sw", InputSwitch.class}, {"h", InputHidden.class}, {"e", InputElevator.class}, {"s", Select.class},
				{"o2", Option.class}, {"ta", TextArea.class}, {"tb", Table.class}, {"tr", Tr.class}, {"th", Th.class},
				{"td", Td.class}, {"st", TableScrollTable.class}, {"l", Label.class}, {"a", A.class}, {"b", B.class},
				{"sn", B.class}, {"i", I.class}, {"em", I.class}, {"img", Img.class}, {"gif", Img.class},
				{"rt", RichText.class}, {"g", SwitchLayout2.class}};
		for (Object[] c : classes) {
			View view = view((String) c[0]);
			// assertSame on the class demands the exact class, not a subclass, and the id as
			// message names the failing tag.
			assertSame((String) c[0], c[1], view.getClass());
			assertTrue((String) c[0], view.getParent() != null);
		}
		// The body element's user data holds the root view, which must be a Body.
		assertSame(Body.class, render.getEMPDocument().getRootElement().getUserData("user_data_view").getClass());

		TextView label = view("l");
		assertEquals("text", label.getText().toString());
		assertEquals(0xffff0000, label.getCurrentTextColor());
		View box = view("d");
		assertEquals(100, box.getWidth());
		assertEquals(50, box.getHeight());
		assertEquals(0xff00ff00, background(box));
		// The button's inline width and height come out as 120 by 40 pixels.
		assertEquals(120, ((View) view("bt")).getWidth());
		assertEquals(40, ((View) view("bt")).getHeight());
		assertEquals("abc", ((TextView) view("t")).getText().toString());
		// Bold is rendered as fake-bold paint, and em as a negative text skew, that is a slant to
		// the right.
		assertTrue(((TextView) view("b")).getPaint().isFakeBoldText());
		assertTrue(((TextView) view("em")).getPaint().getTextSkewX() < 0);
		assertTrue(((CompoundButton) view("cb")).isChecked());
		assertEquals(View.GONE, ((View) view("h")).getVisibility());
		// The Select's first child is o2, the option marked selected, even though o1 comes first
		// in the markup.
		assertSame(view("o2"), ((Select) view("s")).getChildAt(0));
		assertEquals("two", ((TextView) view("o2")).getText().toString());
		assertSame(view("gr"), ((ViewGroup) view("g")).getChildAt(0));
		// icon.png is 48 px wide, drawn for a 480 px screen on this 320 px one
		assertEquals(32, ((View) view("img")).getWidth());
		// The decoded bitmap of a.gif, read from the written-resources folder, has its top-left
		// pixel in opaque red.
		assertEquals(0xffff0000, ((BitmapDrawable) ((Img) view("gif")).getDrawable()).getBitmap().getPixel(0, 0));
		// An image whose source file does not exist still ends up with a non-null drawable.
		assertTrue(((Img) view("no")).getDrawable() != null);
		// The webview and map divs each wrap their content view as child 0 rather than being that
		// view themselves.
		assertTrue(((ViewGroup) view("wv")).getChildAt(0) instanceof GUIWebView);
		assertTrue(((ViewGroup) view("map")).getChildAt(0) instanceof MapView);
	}

	@Test
	public void centredChildSitsInTheMiddleOfAPaddedDiv() throws Exception {
		page("<div id='d' align='center' style='width:300px;padding-left:20px;padding-right:20px;'>"
				+ "<label id='c' style='width:100px;'>x</label></div>");
		int[] xy = places("d", "c");
		View d = view("d"), c = view("c");
		// places returns x,y pairs, so xy[0] and xy[2] are the window x of d and c. Centres are
		// compared: d at x+150 and c at its x+50, so c must start 100 px into d. The equal 20 px
		// paddings leave the centre where it was, and the 1 px delta absorbs rounding from the
		// halving.
		assertEquals(xy[0] + d.getWidth() / 2, xy[2] + c.getWidth() / 2, 1);
	}

	@Test
	public void appendedChildrenMoveWhatFollows() throws Exception {
		String below = "<input type='button' id='b' value='Go'/><label id='c'>end</label>";
		// Reference layout: the two 300px-wide labels are in the markup from the start, and the
		// window positions of a, b and c are recorded.
		page("<label id='a'>top</label><div id='d'><label>one</label><label style='width:300px;'>n1</label><label style='width:300px;'>n2</label></div>" + below);
		int[] wanted = places("a", "b", "c");
		// The same page without n1 and n2; the script below appends them so the positions can be
		// compared.
		page("<label id='a'>top</label><div id='d'><label>one</label></div>" + below);
		// The history entry comes last, so once history() returns 'added' both appends and text
		// sets have run on the Lua side.
		render.doLua("local d = document:getElementById('d')\n"
				+ " for i = 1, 2 do local n = document:createElement('label', {style = 'width:300px;'}) d:appendChild(n) n:setPropertyByName('text', 'n' .. i) end\n"
				+ " history:add('added')");
		assertEquals("added", history());
		// Idling lets the relayout posted to the main thread run before positions are read.
		idle();
		// Equal positions show that runtime appends push b and c down exactly as markup children
		// do, with a untouched.
		assertArrayEquals(wanted, places("a", "b", "c"));
	}

	@Test
	public void scriptChangesElements() throws Exception {
		page("<script><![CDATA[function change()\n"
				+ " local l = document:getElementById('l')\n"
				+ " l:setAttribute('title', l:getAttribute('class') .. '!')\n"
				+ " l:setPropertyByName('text', 'changed')\n"
				+ " l:setStyleByName('color', '#00ff00')\n"
				+ " document:getElementById('bt'):setStyleByName('left', '50px')\n"
				+ " local d = document:getElementById('d')\n"
				+ " d:removeChild(d:getChildren()[1])\n"
				+ " local n = document:createElement('div', {id = 'n', style = 'width:50px;'})\n"
				+ " d:appendChild(n) n:setStyleByName('height', '20px')\n"
				+ " local m = document:createElement('label', {id = 'm'})\n"
				+ " d:insertBefore(m, document:getElementById('c2')) m:setPropertyByName('text', 'new')\n"
				+ " document:getElementById('d2'):setInnerHTML(\"<content><body><label id='in'>inner</label></body></content>\")\n"
				+ " document:getElementById('bt'):setOnClickListener(function() history:add('clicked') end, 'me')\n"
				+ " history:add(#document:getElementsByTagName('label') .. l:getStyleByName('color') .. l:getPropertyByName('text'))\n"
				+ "end]]></script>",
				"<label id='l' class='red'>hello</label><div id='d'><label id='c1'>one</label><label id='c2'>two</label></div>"
				+ "<div id='d2'><label id='old'>old</label></div><input type='button' id='bt' value='Go'/>");
		render.doLua("change()");
		// After change() the labels are l, c2, m and the inner 'in' (c1 and old are gone), giving
		// 4. Lua concatenates 4 .. '#00ff00' .. 'changed' into this string.
		assertEquals("4#00ff00changed", history());
		idle();
		TextView label = view("l");
		assertEquals("changed", label.getText().toString());
		assertEquals(0xff00ff00, label.getCurrentTextColor());
		// The title is the class 'red' read back with '!' appended.
		assertEquals("red!", byId("l").getAttribute("title"));
		// The left style lands as the x of the button's AbsoluteLayout parameters.
		assertEquals(50, ((AbsoluteLayout.LayoutParams) ((View) view("bt")).getLayoutParams()).x);
		// The div's own view holds its children in an inner ViewGroup at index 0.
		ViewGroup d = (ViewGroup) ((ViewGroup) view("d")).getChildAt(0);
		// getChildren()[1] is Lua's first child, c1, so it is removed. m is inserted before c2 and
		// n appended, giving m, c2, n.
		assertEquals(3, d.getChildCount());
		assertSame(view("m"), d.getChildAt(0));
		assertEquals("new", ((TextView) view("m")).getText().toString());
		assertSame(view("c2"), d.getChildAt(1));
		// n keeps the width from createElement and takes the height set after it was appended.
		assertEquals(50, ((View) view("n")).getLayoutParams().width);
		assertEquals(20, ((View) view("n")).getLayoutParams().height);
		ViewGroup d2 = (ViewGroup) ((ViewGroup) view("d2")).getChildAt(0);
		assertEquals(1, d2.getChildCount());
		assertEquals("inner", ((TextView) d2.getChildAt(0)).getText().toString());
		// setInnerHTML replaced d2's content, so 'old' is no longer in the id index.
		assertNull(byId("old"));
		// Clearing the cache makes history() wait for an entry added by the click listener instead
		// of returning 'added' from change().
		render.mCache.clear();
		((View) view("bt")).performClick();
		assertEquals("clicked", history());
	}

	@Test
	public void linkTapsStartTheirActivitiesAndTheAppGoesOn() throws Exception {
		page("<a id='t' href='tel://1'>t</a><a id='s' href='sms://2'>s</a><a id='h' href='http://127.0.0.1/'>h</a>"
				+ "<a id='m' href='mailto://a@b.c?subject=hi'>m</a>");
		// Expected intent data: the '//' after tel and sms is dropped, http is kept whole, and
		// mailto loses both '//' and its query.
		String[][] links = {{"t", "tel:1"}, {"s", "sms:2"}, {"h", "http://127.0.0.1/"}, {"m", "mailto:a@b.c"}};
		for (String[] link : links) {
			((View) view(link[0])).performClick();
			// Each started intent is taken off Robolectric's queue in turn, so every loop pass
			// sees only the intent from its own click.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(link[1], started.getData().toString());
		}
	}

	@Test
	public void scriptShowsAndStopsTheLoadingSpinnerAndMovesByMatrix() throws Exception {
		page("<script><![CDATA[function load(on)\n"
				+ " local d = document:getElementById('d')\n"
				+ " if on then d:showLoading() else d:stopLoading() end\n"
				+ " local m = d:getMatrix() m.m11 = 2 d:setMatrix(m)\n"
				+ " history:add(tostring(on))\n"
				+ "end]]></script>", "<div id='d' style='width:100px;height:50px;'/>");
		View d = view("d");
		ViewGroup parent = (ViewGroup) d.getParent();
		// The parent's child count is noted first, because showLoading adds a SpinnerLayout at
		// that index.
		int children = parent.getChildCount();
		render.doLua("load(true)");
		assertEquals("true", history());
		idle();
		assertTrue(parent.getChildAt(children) instanceof SpinnerLayout);
		// Setting m11 to 2 in the script shows up as element 0 of the MatrixAnimation's target
		// matrix.
		assertEquals(2f, ((MatrixAnimation) d.getAnimation()).toMatrix[0], 0f);
		// Cleared so history() waits for the 'false' entry rather than returning 'true'.
		render.mCache.clear();
		render.doLua("load(false)");
		assertEquals("false", history());
		idle();
		// stopLoading removes the spinner, restoring the earlier child count.
		assertEquals(children, parent.getChildCount());
	}

	@Test
	public void cssCascadesFromTagToClassToInline() throws Exception {
		page("<style>.label{color:#ff0000;font-size:20px;}.c{color:#0000ff;}</style>",
				"<label id='t'>t</label><label id='c' class='c'>c</label><label id='s' class='c' style='color:#00ff00;'>s</label>");
		String[] ids = {"t", "c", "s"};
		// t gets only the .label red; c's class colour blue overrides it; s's inline green beats
		// both. None of them sets a size, so all keep 20px from .label.
		int[] colors = {0xffff0000, 0xff0000ff, 0xff00ff00};
		for (int i = 0; i < ids.length; i++) {
			TextView label = view(ids[i]);
			assertEquals(ids[i], colors[i], label.getCurrentTextColor());
			assertEquals(ids[i], 20f, label.getTextSize(), 0f);
		}
	}

	@Test
	public void activeAndInactiveStylesFollowPressedAndDisabled() throws Exception {
		page("<style>.btn{width:60px;height:30px;background-color:#112233;color:#000000;}"
				+ ".btn:active{background-color:#445566;color:#ffffff;}.btn:inactive{background-color:#778899;}</style>"
				+ "<script>function off() document:getElementById('b'):setPropertyByName('enable', 'false') history:add('off') end</script>",
				"<input type='button' id='b' class='btn' value='b'/>");
		TextView button = view("b");
		assertEquals(0xff112233, background(button));
		assertEquals(0xff000000, button.getCurrentTextColor());
		// Pressing switches both background and text colour to the :active rule with no script
		// involved.
		button.setPressed(true);
		assertEquals(0xff445566, background(button));
		assertEquals(0xffffffff, button.getCurrentTextColor());
		button.setPressed(false);
		// disabled from a script, on the main thread: a page attribute enable='false' disables the
		// button on the Lua worker, where its state animator takes a Choreographer on a Looper that
		// never loops, and Robolectric's reset after the test waits on it for ever
		render.doLua("off()");
		assertEquals("off", history());
		idle();
		assertFalse(button.isEnabled());
		// The disabled button takes the :inactive background; its text colour is not checked,
		// since that rule sets none.
		assertEquals(0xff778899, background(button));
	}

	@Test
	public void hiddenAndDisplayNoneTakeNoPlaceUntilShown() throws Exception {
		page("<script>function show() document:getElementById('a'):setPropertyByName('hide', 'false') history:add('shown') end</script>",
				"<label id='a' hide='true'>aaaa</label><label id='n' style='display:none;'>n</label><label id='b'>b</label>");
		TextView a = view("a");
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, ((View) view("n")).getVisibility());
		// b starts at the left edge, with neither hidden label placed before it.
		assertEquals(0, ((View) view("b")).getLeft());
		render.doLua("show()");
		assertEquals("shown", history());
		idle();
		assertEquals(View.VISIBLE, a.getVisibility());
		// The text set in markup survives hiding and showing.
		assertEquals("aaaa", a.getText().toString());
	}
}
