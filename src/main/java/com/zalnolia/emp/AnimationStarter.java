/*
 * Packs a view and a Rotate3DAnimation into a Runnable whose run starts that animation on that
 * view, so the start can be queued for later.
 */
package com.zalnolia.emp;

public final class AnimationStarter implements java.lang.Runnable {

    final android.view.View view;
    final Rotate3DAnimation animation;
    public AnimationStarter(android.view.View view,Rotate3DAnimation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(this.animation);
    }
}
