package com.zalnolia.emp;

/**
 * Told when a frame or skew animation starts or stops.
 */
public interface AnimationListener {
	public void onAnimationEvent(Object animation, int id, int callbackIndex);
}
