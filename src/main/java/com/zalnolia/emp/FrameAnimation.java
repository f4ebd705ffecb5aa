/*
 * AnimationDrawable whose frames are named images loaded through Resources, with start and stop
 * listeners and an optional finite repeat count. loadFrames requests each image, and each arrival
 * is added as a frame through FrameLoadCallback and FrameAddTask. selectDrawable counts finished
 * cycles; once repeats run out, it schedules a FrameStopTask, whose stop call fires the stop
 * listener.
 */
package com.zalnolia.emp;

import android.graphics.drawable.AnimationDrawable;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.render.EMPRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FrameAnimation extends AnimationDrawable {
	public static List allFrames = new ArrayList();
	public int startX = 0;
	public int startY = 0;
	public int endX = 0;
	public int endY = 0;
	private List frameNames = null;
	private int frameCount = 0;
	private boolean repeating = false;
	/**
	 * Cycles still to play; read only while repeating is true.
	 */
	private int repeatsLeft = -1;
	private int listenerArg = -1;
	private int startArg = 0;
	private int stopArg = 0;
	private AnimationListener startListener = null;
	private AnimationListener stopListener = null;
	private boolean stopScheduled = false;

	public void setPositions(float startX, float startY, float endX, float endY) {
		this.startX = (int) startX;
		this.startY = (int) startY;
		this.endX = (int) endX;
		this.endY = (int) endY;
	}

	/**
	 * A positive count plays that many cycles, -1 loops forever without counting, and any other
	 * value plays once.
	 */
	public void setRepeatCount(int repeatCount) {
		repeating = false;
		if (0 < repeatCount) {
			repeating = true;
			repeatsLeft = repeatCount;
			setOneShot(false);
		} else if (-1 == repeatCount) {
			setOneShot(false);
		} else {
			setOneShot(true);
		}
	}

	public void loadFrames(int renderId, int duration) {
		if (frameNames == null || frameNames.isEmpty())
			return;
		EMPRender render = EMPRender.get(renderId);
		Resources resources = render.getResources();
		GUIFactory guiFactory = render.getGUIFactory();
		frameCount = frameNames.size();
		// Duration is multiplied by 1000 and split evenly with integer division, e.g. duration 2
		// over 4 frames gives 500 per frame.
		int frameDuration = (duration * 1000) / frameCount;
		for (int i = 0; i < frameCount; i++) {
			String name = ((String) frameNames.get(i)).trim();
			resources.getStyleImage(name, new FrameLoadCallback(this,
					guiFactory, frameDuration));
		}
	}

	public void setStartListener(int v, int state,
			AnimationListener animationListener) {
		// listenerArg is shared with setStopArgs, so the later call decides it for both listeners.
		listenerArg = v;
		startArg = state;
		startListener = animationListener;
	}

	public void setStopListener(AnimationListener animationListener) {
		stopListener = animationListener;
	}

	public void setFrameNames(List names) {
		frameNames = names;
	}

	public void setStopArgs(int v, int state) {
		listenerArg = v;
		stopArg = state;
	}

	@Override
	public boolean selectDrawable(int index) {
		if (repeating && 0 >= repeatsLeft) {
			// repeats used up: stop shortly afterwards from a timer
			if (!stopScheduled) {
				stopScheduled = true;
				new Timer().schedule(new FrameStopTask(this), 10);
			}
			return true;
		} else if (repeating) {
			// Reaching the last frame index counts one finished cycle, e.g. with 3 frames the
			// count drops each time index 2 is selected.
			if ((frameCount - 1) <= index) {
				repeatsLeft--;
			}
		}
		return super.selectDrawable(index);
	}

	@Override
	public void start() {
		if (null != startListener) {
			startListener.onAnimationEvent(this, listenerArg, startArg);
		}
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
		// Resets the flag so a later run can schedule its own stop.
		stopScheduled = false;
		if (null != stopListener) {
			stopListener.onAnimationEvent(this, listenerArg, stopArg);
		}
	}
}
