/*
 * Animation that skews a view between two angle pairs around a pivot and reports start and cancel
 * to listeners. It can also interpolate between two full 3x3 matrices. Angles become tangents
 * before interpolation, so the skew factor, not the angle, changes linearly.
 */
package com.zalnolia.emp;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.HashMap;

public class SkewAnimation extends Animation {
	private float fromSkewX = 0;
	private float toSkewX = 0;
	private float fromSkewY = 0;
	private float toSkewY = 0;
	private float[] fromMatrix = null;
	private float[] toMatrix = null;
	private float pivotX = 0;
	private float pivotY = 0;

	private float tangentOf(float degree) {
		// Any angle equal to 90 plus a multiple of 180, such as 90, 270 or -90, takes this branch.
		if (0 == (degree - 90) % 180) {
			// tan is undefined at 90 degrees; use an angle just below it
			return (float) Math.tan(1.570621756585442);
		} else {
			return (float) Math.tan(degree * Math.PI / 180);
		}
	}

	public void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
	}

	public void setSkewRange(float from_x, float to_x, float from_y, float to_y) {
		fromSkewX = from_x;
		toSkewX = to_x;
		fromSkewY = from_y;
		toSkewY = to_y;
	}

	/**
	 * Holds the interpolated matrix values and is reused on every frame.
	 */
	private float[] tempMatrix = new float[] { 1f, 0, 0, 0, 1f, 0, 0, 0, 1f };

	private HashMap startMap = null;

	public void setCallbackArgs(int v, int state) {
		// listenerArg is shared by the start and cancel listeners, so whichever setter runs last
		// decides it.
		listenerArg = v;
		cancelArg = state;
	}

	public void setStartCallback(int v, int state, com.zalnolia.emp.AnimationListener listener) {
		listenerArg = v;
		startArg = state;
		startListener = listener;
	}

	private HashMap endMap = null;
	private int listenerArg = -1;
	private int startArg = 0;
	private int cancelArg = 0;
	private com.zalnolia.emp.AnimationListener startListener = null;
	private com.zalnolia.emp.AnimationListener cancelListener = null;

	public void setCancelListener(com.zalnolia.emp.AnimationListener listener) {
		cancelListener = listener;
	}

	/**
	 * A null argument becomes the identity matrix. After this call, toMatrix is no longer null, so
	 * every frame takes the matrix branch.
	 */
	public void setMatrices(float[] from, float[] to) {
		this.fromMatrix = from;
		if (null == from) {
			this.fromMatrix = new float[] { 1f, 0, 0, 0, 1f, 0, 0, 0, 1f };
		}
		this.toMatrix = to;
		if (null == to) {
			this.toMatrix = new float[] { 1f, 0, 0, 0, 1f, 0, 0, 0, 1f };
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		float fromX = tangentOf(fromSkewX);
		float toX = tangentOf(toSkewX);
		float fromY = tangentOf(fromSkewY);
		float toY = tangentOf(toSkewY);
		// Linear in tangent space, e.g. from 0 to 45 degrees at half time gives a factor of 0.5,
		// about 26.6 degrees.
		float skewX = fromX + (toX - fromX) * interpolatedTime;
		float skewY = fromY + (toY - fromY) * interpolatedTime;
		t.getMatrix().postSkew(skewX, skewY, pivotX, pivotY);
		// Once setMatrices has run, the matrix is overwritten with the values interpolated element
		// by element, then shifted so it acts about the pivot.
		if (null != toMatrix) {
			for (int i = 0; i < toMatrix.length; i++) {
				tempMatrix[i] = fromMatrix[i] + (toMatrix[i] - fromMatrix[i])
						* interpolatedTime;
			}
			t.getMatrix().setValues(tempMatrix);
			t.getMatrix().preTranslate(-pivotX, -pivotY);
			t.getMatrix().postTranslate(pivotX, pivotY);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (null != this.cancelListener) {
			cancelListener.onAnimationEvent(this, listenerArg, cancelArg);
		}
	}

	@Override
	public void start() {
		if (null != startListener) {
			startListener.onAnimationEvent(this, listenerArg, startArg);
		}
		super.start();
	}

}
