package com.zalnolia.emp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.server.EMPServer;
import com.zalnolia.emp.tool.EMPConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as Android starts it. start() is also the README's start command: it starts the bank's
 * server stand-in, prints the start page's texts and controls and saves a picture of the window as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity with window focus and waits until the start page is shown. */
    public static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        waitForPage(activity, "DirectBank");
        return activity;
    }

    /** Idles the main looper until the page shows the text and stays the same page for a second. */
    public static Body waitForPage(MainActivity activity, String text) throws Exception {
        Body shown = null;
        long stableSince = 0;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Body body = findBody(activity.getWindow().getDecorView());
            if (body != shown || body == null || !texts(body).toString().contains(text)) {
                shown = body;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                return body;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("page with '" + text + "' not shown; texts: " + (shown == null ? null : texts(shown)));
    }

    static Body findBody(View v) {
        if (v instanceof Body) {
            return (Body) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Body b = findBody(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The visible texts and controls of a page, e.g. "Label DirectBank", "InputButton Accounts". */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                CharSequence t = v instanceof EditText && ((EditText) v).length() == 0 ? ((EditText) v).getHint() : ((TextView) v).getText();
                out.add(v.getClass().getSimpleName() + " " + t);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // The bank's server stand-in at the address the start page sets.
        EMPServer server = EMPServer.start(4002, new File("stubs/server"));
        try {
            showStartPage();
        } finally {
            server.stop();
        }
    }

    private void showStartPage() throws Exception {
        MainActivity activity = startApp();
        Body page = findBody(activity.getWindow().getDecorView());
        for (String line : texts(page)) {
            System.out.println(line);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: target/start.png");

        assertTrue(texts(page).contains("Label DirectBank"));
        assertTrue(texts(page).contains("InputButton Accounts"));
        // The start page sets the server address to this machine.
        assertEquals("http://127.0.0.1:4002", EMPConfig.newInstance().getServerUri());
    }

    @Test
    public void buttonReplacesThePageAndBackReturnsToTheStartPage() throws Exception {
        MainActivity activity = startApp();
        find(findBody(activity.getWindow().getDecorView()), Button.class).performClick();
        Body accounts = waitForPage(activity, "Label Accounts");
        assertTrue(texts(accounts).contains("Label No accounts yet."));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(waitForPage(activity, "Label DirectBank")).contains("InputButton Accounts"));

        // A transition the flipper has no animation for shows the page without one.
        assertEquals(null, MainActivity.mEmpLua.loadString(
                "location:replace('<content><body><label>Plain</label></body></content>', 1, 0, 0, 0)"));
        waitForPage(activity, "Label Plain");
    }

    @Test
    public void backAndHomeKeysReachLua() throws Exception {
        MainActivity activity = startApp();
        EMPRender render = MainActivity.mEmpLua.getEMPRender();
        render.mCache.clear();
        // The key listeners record what they get in the history, which Java can read.
        assertEquals(null, MainActivity.mEmpLua.loadString(
                "window:setPhysicalkeyListener('backspace', function() history:add('back') end)"
                + " window:setPhysicalkeyListener('home', function() history:add('home') end)"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // A back key with a listener set goes to Lua instead of to the history.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (int i = 0; i < 100 && render.mCache.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(new HashSet<String>(Arrays.asList("home", "back")), new HashSet<String>(render.mCache));
    }
}
