package com.zalnolia.emp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selnovel.directbank.R;
import com.syrirex.android.facerecog.AERecogManager;
import com.syrirex.android.facerecog.service.InitService;
import com.syrirex.android.facerecog.ui.RecognizeActivity;
import com.zalnolia.emp.render.EMPRender;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** native:openFace(fn) from Lua runs the face SDK's recognition and answers fn(code, data) when it ends. */
@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest {

	private Application app;
	private EMPRender render;
	private FaceActivity face;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.startApp();
		app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
		}
		render = MainActivity.mEmpLua.getEMPRender();
		render.mCache.clear();
	}

	/** Opens the face screen from Lua, fn recording its answer in the history; returns the SDK's recognition screen. */
	private Intent openFace() {
		assertNull(MainActivity.mEmpLua.loadString(
				"native:openFace(function(code, data) history:add(code .. ' ' .. tostring(data)) end)"));
		face = Robolectric.buildActivity(FaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Android runs the model copy FaceActivity asks for
		Robolectric.buildService(InitService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent recognize = shadowOf(app).getNextStartedActivity();
		assertEquals(RecognizeActivity.class.getName(), recognize.getComponent().getClassName());
		return recognize;
	}

	@Test
	public void openFaceAnswersLuaWhenRecognitionFinishes() {
		openFace();
		// the SDK's engine ends the run
		AERecogManager.getAERecogManager().getInterface().onRecogFinish(0, "matched");
		assertEquals(Arrays.asList("0 matched"), render.mCache);
		assertTrue(face.isFinishing());
	}

	@Test
	public void timeoutAndReturnReportFailureToLua() {
		RecognizeActivity screen = Robolectric.buildActivity(RecognizeActivity.class, openFace()).setup().get();
		// the recognition time (30 s unless set), counted down by the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertEquals(Arrays.asList(RecognizeActivity.RECOG_TIMEOUT + " nil"), render.mCache);
		assertTrue(screen.isFinishing() && face.isFinishing());

		render.mCache.clear();
		screen = Robolectric.buildActivity(RecognizeActivity.class, openFace()).setup().get();
		screen.findViewById(R.id.ivReturn).performClick();
		assertEquals(Arrays.asList(RecognizeActivity.RECOG_CANCEL + " nil"), render.mCache);
	}
}
