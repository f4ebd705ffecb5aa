/*
 * Renders small pages through PageTestBase and drives the resulting views: a hidden div shown in a
 * modal window and put back on hide, the window registry, the security keyboard and password
 * field, the date input board, pull to refresh on a scroll table, rows loaded into a table by Lua,
 * paired switches, input images and rich text. Each test builds its page with page(), gets views
 * through view() and byId(), idles the looper, and checks what scripts added with history:add
 * through history(). find walks the view tree to reach keyboard keys and board parts.
 */
package com.zalnolia.emp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.KeyButton;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.InputSwitch;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.TableScrollTable;
import com.zalnolia.emp.gui.atom.keyboard.SecurityKeyboard;
import com.zalnolia.emp.gui.atom.keyboard.WheelView;
import com.zalnolia.emp.gui.atom.keyboard.helper.DataInputBoardHelper;
import com.zalnolia.emp.gui.atom.keyboard.helper.SecurityKeyboardHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Pages drawn by the engine: popup windows, the security keyboard, the date board, pull to refresh
// and rich text. (The wheels of the date board are not turned here: their scroll handler posts
// itself without delay, which an idling Robolectric looper never gets past.)
public class GuiJobsTest extends PageTestBase {
	private static View find(View root, String tagOrValue) {
		// A view matches by its tag, or, for a KeyButton, by its key value, so keys can be found
		// by the character they type.
		if (tagOrValue.equals(root.getTag()) || root instanceof KeyButton && tagOrValue.equals(((KeyButton) root).getValue())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Depth-first search over children in order, returning the first match; the method
			// returns null when nothing under root matches.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), tagOrValue);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void controlShowsInAModalWindowAndGoesBackOnHide() throws Exception {
		page("<label>page</label><div id='w' hide='true'><label>in window</label></div>");
		View content = view("w");
		ViewGroup place = (ViewGroup) content.getParent();
		// Shows element w in window 3, the same id that hide and hasWindow use below.
		render.popupWindow(byId("w"), 3, 4, true);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The div was declared hidden, yet it is visible once shown in the window.
		assertEquals(View.VISIBLE, content.getVisibility());
		// Back is reported as handled while the window is up.
		assertTrue(render.onBack());
		render.hide(3, 0);
		idle();
		assertFalse(dialog.isShowing());
		// After hiding, the content is back under its original parent, and window 3 is gone from
		// the registry.
		assertSame(place, content.getParent());
		assertFalse(WindowRegistry.hasWindow(3));
	}

	@Test
	public void windowIsShownAgainByIdOnly() {
		// With no element, an id that has no window yields null.
		assertNull(WindowRegistry.getOrCreateWindow(null, null, 41, true));
		Element element = render.getEMPDocument().createElement("div", null);
		// The second call, with a null element, returns the window that the first call created for
		// id 41.
		assertSame(WindowRegistry.getOrCreateWindow(null, element, 41, true),
				WindowRegistry.getOrCreateWindow(null, null, 41, true));
		// The window map is static, so the entry is removed to keep it from reaching later tests.
		WindowRegistry.getWindowMap().remove(41);
	}

	@Test
	public void passwordIsTypedOnTheSecurityKeyboard() throws Exception {
		// The hidden input checks that hidden fields get no visible view; returnkeyaction is the
		// script that the keyboard's OK key runs.
		page("<form id='f' action='/x'><input type='password' id='pw' name='pw' isorder='true'"
				+ " returnkeyaction=\"history:add('done')\"/><input type='hidden' id='h' name='h' value='v'/></form>");
		InputPassword password = view("pw");
		password.requestFocus();
		idle();
		SecurityKeyboard keyboard = SecurityKeyboardHelper.getSecurityKeyBoard();
		assertTrue(keyboard.isShowing());
		// Keys are looked up by value and clicked; the field shows one mask character per key,
		// while getResult returns the digits typed.
		find(keyboard.getContentView(), "1").performClick();
		find(keyboard.getContentView(), "2").performClick();
		assertEquals("**", password.getText().toString());
		assertEquals("12", password.getResult());
		// OK closes the keyboard, drops the field's focus and runs the return key script, which
		// adds "done".
		find(keyboard.getContentView(), "numberKeyboardOK").performClick();
		idle();
		assertFalse(keyboard.isShowing());
		assertFalse(password.isFocused());
		assertEquals("done", history());
		assertEquals(View.GONE, ((View) view("h")).getVisibility());
	}

	@Test
	public void passwordFollowsItsShownTextWhenCutOrReset() throws Exception {
		page("<input type='password' id='pw' maxleng='3'/>");
		InputPassword password = view("pw");
		for (String key : new String[] {"1", "2", "3", "4"}) {
			// maxleng is 3, so the fourth key is dropped and the result stays "123".
			password.addOneInfo(key);
		}
		assertEquals("123", password.getResult());
		password.deleteOneInfo();
		assertEquals("12", password.getResult());
		// Clearing the shown text clears the result too, just as deleting one character removed
		// one digit above.
		password.setText("");
		assertEquals("", password.getResult());
	}

	@Test
	public void dateFieldConfirmWritesTheBoardDate() throws Exception {
		// The value is stored as yyyyMMdd and shown through showformat, so 20240305 reads as
		// 2024-03-05.
		page("<input type='text' id='d' style=\"-wap-input-format:'date'\" showformat='yyyy-MM-dd' value='20240305'/>");
		InputText date = view("d");
		assertEquals("2024-03-05", date.getText().toString());
		date.performClick();
		idle();
		View board = DataInputBoardHelper.getDateInputBoard().getContentView();
		assertTrue(DataInputBoardHelper.getDateInputBoard().isShowing());
		((WheelView) find(board, "day")).setCurrentItem(9);
		// The day wheel was set to item 9 just above; with item 0 being day 1, that is day 10,
		// which confirm writes to the field.
		find(board, "confirm").performClick();
		idle();
		assertFalse(DataInputBoardHelper.getDateInputBoard().isShowing());
		assertEquals("2024-03-10", date.getText().toString());
		// getResult keeps the compact yyyyMMdd form, while the text follows showformat.
		assertEquals("20240310", date.getResult());
	}

	@Test
	public void pullDownOnScrollTableRunsPreurlOnce() throws Exception {
		page("<table type='scrolltable' id='t' preurl=\"history:add('pre')\"><tr><td><label>row</label></td></tr></table>");
		TableScrollTable table = view("t");
		long t = SystemClock.uptimeMillis();
		// A down at y 5, moves every 40 px from 25 to 505, and an up at 505 make a pull of 500 px,
		// which leaves the table scrolled above its top.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (int y = 25; y <= 505; y += 40) {
			table.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 505, 0));
		assertTrue(table.getScrollY() < 0);
		// A second of looper time lets the refresh run preurl and lets the header scroll back to
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("pre", history());
		assertEquals(0, table.getScrollY());
		assertFalse(table.onHeaderRefreshComplete());
	}

	private static String rows(int from, int to) {
		StringBuilder rows = new StringBuilder();
		// One labelled row for each i from from to to, both included; for example rows(2, 6) gives
		// r2 to r6.
		for (int i = from; i <= to; i++) {
			rows.append("<tr><td><label>r").append(i).append("</label></td></tr>");
		}
		return rows.toString();
	}

	@Test
	public void tableLoadingAddsEveryNewRowAndMovesWhatFollows() throws Exception {
		String below = "<input type='button' id='b' value='More'/><label id='c'>end</label>";
		page("<label id='a'>top</label><table id='t'><tr><th><label>head</label></th></tr>" + rows(1, 9) + "</table>" + below);
		// The places of the elements around the table, recorded on a page built with all nine
		// rows, are the target after loading.
		int[] wanted = places("a", "b", "c");
		// The page is rebuilt with only r1 and a Lua function that passes rows, wrapped in content
		// and body tags, to emp:tableLoading.
		page("<script><![CDATA[function more(rows)\n"
				+ " emp:tableLoading(document:getElementById('t'), '<content><body>' .. rows .. '</body></content>')\n"
				+ " history:add('more')\n"
				+ "end]]></script>", "<label id='a'>top</label><table id='t'><tr><th><label>head</label></th></tr>" + rows(1, 1) + "</table>" + below);
		// Two loads add r2 to r6 and then r7 to r9, which gives the head row plus nine rows: ten
		// tr elements in all.
		render.doLua("more(\"" + rows(2, 6) + "\")");
		assertEquals("more", history());
		// History is cleared between the calls so that the second assert sees only the second run.
		render.mCache.clear();
		render.doLua("more(\"" + rows(7, 9) + "\")");
		assertEquals("more", history());
		idle();
		NodeList rows = byId("t").getElementsByTagName("tr");
		assertEquals(10, rows.getLength());
		for (int i = 0; i < rows.getLength(); i++) {
			// Each row's view, kept as the element's user data, must be attached to a parent.
			assertTrue(((View) rows.item(i).getUserData("user_data_view")).getParent() != null);
		}
		// a, b and c end up exactly where they were on the page built with all rows at once.
		assertArrayEquals(wanted, places("a", "b", "c"));
	}

	@Test
	public void tappedSwitchHandsItsCheckToThePartner() throws Exception {
		// Both switches share the name w, which pairs them.
		page("<form id='f' action='/x'><input type='switch' id='a' name='w' value='on' checked='checked'/>"
				+ "<input type='switch' id='b' name='w' value='off' onclick=\"history:add('b')\"/></form>");
		InputSwitch a = view("a"), b = view("b");
		long now = SystemClock.uptimeMillis();
		// A down and an up on a, the checked switch, fire b's onclick and move the check to b.
		a.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		a.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("b", history());
		assertFalse(a.isChecked());
		assertTrue(b.isChecked());
		assertEquals(View.VISIBLE, b.getVisibility());
	}

	@Test
	public void leftImageStaysWhileTheEditingRightImageIsHidden() throws Exception {
		page("<input type='text' id='t' leftimg='icon.png' leftimgmode='always' rightimg='icon.png' rightimgmode='editing'/>");
		// laid out again, with both images loaded once
		assertNull(render.getEMPLua().loadString("document:getElementById('t'):setStyleByName('width', '200px') history:add('w')"));
		// The history entry shows that the chunk, including the width change, ran to its end.
		assertEquals("w", history());
		idle();
		InputText text = view("t");
		// Index 0 is the left drawable, kept in always mode; index 2 is the right one, in editing
		// mode and hidden because the field is not being edited.
		assertTrue(text.getCompoundDrawables()[0] != null);
		assertNull(text.getCompoundDrawables()[2]);
	}

	@Test
	public void richTextStrikesDeletedText() throws Exception {
		page("<richtext id='r'><![CDATA[a<del>bc</del>]]></richtext>");
		// The CDATA content is parsed as markup, and the del element becomes a StrikethroughSpan.
		Spanned text = (Spanned) ((android.widget.TextView) view("r")).getText();
		StrikethroughSpan[] strikes = text.getSpans(0, text.length(), StrikethroughSpan.class);
		assertEquals(1, strikes.length);
		// The single span covers exactly "bc", the del content, and not the leading "a".
		assertEquals("bc", text.subSequence(text.getSpanStart(strikes[0]), text.getSpanEnd(strikes[0])).toString());
	}
}
