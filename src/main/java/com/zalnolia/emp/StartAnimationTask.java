/*
 * Runnable that starts the stored matrix animation on the stored view when run.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.lua.LuaMetatable;

public class StartAnimationTask implements Runnable {

    final LuaMetatable metatable;
    final View view;
    final MatrixAnimation animation;

    public StartAnimationTask(LuaMetatable metatable, View view, MatrixAnimation animation) {
        this.metatable = metatable;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        // startAnimation is called directly on the view passed in.
        view.startAnimation(animation);
    }
}
