package com.zalnolia.emp.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zalnolia.emp.android.EMPActivity;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

// The engine as EMPActivity starts it (window focus given: the page body waits for it); pages are
// loaded through EMPRender.load and drawn while the main looper is idled.
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
	public static class Host extends EMPActivity {
		EMPRender render() {
			return mEMPRender;
		}

		// The server is this machine, as the start page sets it.
		@Override
		public void onAdjustEMPConfig(EMPConfig config) {
			config.setServerUri("http://127.0.0.1:4002");
			config.setServerUriNoPort("http://127.0.0.1");
		}
	}

	protected EMPRender render;

	@Before
	public void setUpActivity() {
		render = Robolectric.buildActivity(Host.class).setup().windowFocusChanged(true).get().render();
	}

	protected void page(String body) throws InterruptedException {
		page("", body);
	}

	protected void page(String head, String body) throws InterruptedException {
		render.load("<content><head>" + head + "</head><body>" + body + "</body></content>");
		for (int i = 0; i < 500 && !shown(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	private boolean shown() {
		Element root = render.getEMPDocument().getRootElement();
		View view = root == null ? null : (View) root.getUserData("user_data_view");
		return view != null && view.getParent() != null;
	}

	protected Element byId(String id) {
		return (Element) render.getEMPDocument().getElementFinder().getIdIndex().get(id);
	}

	@SuppressWarnings("unchecked")
	protected <T> T view(String id) {
		return (T) byId(id).getUserData("user_data_view");
	}

	/** The views' places in the window. */
	protected int[] places(String... ids) {
		int[] places = new int[ids.length * 2];
		for (int i = 0; i < ids.length; i++) {
			int[] xy = new int[2];
			((View) view(ids[i])).getLocationInWindow(xy);
			places[2 * i] = xy[0];
			places[2 * i + 1] = xy[1];
		}
		return places;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the Lua worker to add an entry to history and returns the newest. */
	protected String history() throws InterruptedException {
		for (int i = 0; i < 300 && render.mCache.isEmpty(); i++) {
			idle();
			Thread.sleep(10);
		}
		return render.mCache.isEmpty() ? null : (String) render.mCache.peek();
	}
}
