/*
 * Runs a QR scan end to end under Robolectric. Lua in a plain host Activity calls qrcode:open,
 * which starts CaptureActivity for a result with request code 1002. The test builds that activity
 * from the captured intent, fires its preview surface callbacks itself, and pushes synthetic NV21
 * frames through the shadow camera. It then passes the finished activity's result to
 * LuaQRCode.onActivityResult by hand, and reads what the Lua callback recorded from render.mCache.
 */
package com.zalnolia.qrcode.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnovel.directbank.R;
import com.zalnolia.emp.LuaScriptLoadTask;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.qrcode.lua.LuaQRCode;
import com.zalnolia.emp.render.EMPRender;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

// QR code scan from Lua: qrcode:open(fn) starts CaptureActivity, which decodes the camera's preview
// frames; its result reaches fn through LuaQRCode.onActivityResult, called here as the app's Activity
// forwards it.
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private EMPRender render;
	private CaptureActivity capture;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		render = new EMPRender(new AndroidEMPBuilder(activity));
		EMPLua lua = render.getEMPLua();
		new LuaScriptLoadTask(lua, null).loadScripts(null);
		// A null from loadString is taken as success. The callback puts 'scan:' in front of the
		// text, so an empty result still leaves the entry "scan:".
		assertEquals(null, lua.loadString("qrcode:open(function(text) history:add('scan:' .. text) end)"));
		// This pops the intent that qrcode:open started. Its request code has to match the 1002
		// that returnToLua passes back.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1002, started.requestCode);
		capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// the system creates the preview surface
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Robolectric's fake holder creates no surface of its own, so each registered callback is
		// invoked here. After this, the tests reach the camera through capture.mCamera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private void returnToLua() {
		assertTrue(capture.isFinishing());
		// The host Activity's part is done by hand here: the result code and intent from the
		// finished CaptureActivity go to LuaQRCode with the same request code.
		LuaQRCode.onActivityResult(1002, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** An NV21 preview frame of the camera's size, white, with a QR code of text in it (none if null). */
	private byte[] frame(String text) throws Exception {
		Camera.Size size = capture.mCamera.getParameters().getPreviewSize();
		// NV21 is a full Y plane of width*height bytes followed by interleaved VU at quarter
		// resolution. For 640x480 that gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// Luma 255 is white, and chroma 128 adds no colour.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		if (text != null) {
			// The code is drawn half the frame's height on a side. For a 480-high frame it is 240
			// pixels, placed from row 120 and from column width/4.
			int side = size.height / 2;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Only luma bytes are set, and only for dark modules; 0 makes them black.
						frame[(y + side / 2) * size.width + x + size.width / 4] = 0;
					}
				}
			}
		}
		return frame;
	}

	private void waitForFinish() throws Exception {
		// This polls for up to 100 × 20 ms, about two seconds, idling the main looper each round
		// so posted messages run. On timeout it returns quietly and leaves the check to the
		// caller.
		for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void frameWithQRCodeGivesItsTextToLua() throws Exception {
		shadowOf(capture.mCamera).invokePreviewCallback(frame(null));
		waitForFinish();
		assertFalse(capture.isFinishing());
		shadowOf(capture.mCamera).invokePreviewCallback(frame("hello"));
		waitForFinish();
		returnToLua();
		assertEquals("scan:hello", render.mCache.peek());
	}

	@Test
	public void cancelGivesLuaAnEmptyResult() {
		// Cancelling finishes the activity with a result whose text reaches Lua empty, hence
		// "scan:".
		capture.findViewById(R.id.btn_cancel_scan).performClick();
		returnToLua();
		assertEquals("scan:", render.mCache.peek());
	}
}
