/*
 * Runnable that starts a stored Android RotateAnimation on a stored view when run, so the start
 * can be queued instead of done at once.
 */
package com.zalnolia.emp;

public final class RotateAnimationStarter implements java.lang.Runnable {

    final android.view.View view;
    final android.view.animation.RotateAnimation animation;
    public RotateAnimationStarter(android.view.View view,android.view.animation.RotateAnimation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(this.animation);
    }
}
