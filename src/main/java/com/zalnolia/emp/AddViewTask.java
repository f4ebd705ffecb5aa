/*
 * Runnable that attaches a spinner to a group, starts its rotation, then marks the metatable as no
 * longer loading.
 */
package com.zalnolia.emp;

import android.view.ViewGroup;

import com.zalnolia.emp.lua.LuaMetatable;

public class AddViewTask implements Runnable {

    final LuaMetatable metatable;
    final ViewGroup group;
    final SpinnerLayout view;

    public AddViewTask(LuaMetatable metatable, ViewGroup group, SpinnerLayout view) {
        this.metatable = metatable;
        this.group = group;
        this.view = view;
    }

    @Override
    public void run() {
        group.addView(view);
        view.startRotation();
        // The loading flag is cleared only after the spinner is attached and rotating.
        LuaMetatable.setLoading(metatable, false);
    }

}
