/*
 * Runnable that stops a spinner's rotation, removes it from its group and clears the element's
 * loading user data.
 */
package com.zalnolia.emp;

import android.view.ViewGroup;

import com.zalnolia.emp.lua.LuaMetatable;

public class RemoveViewTask implements Runnable {

    final LuaMetatable metatable;
    final SpinnerLayout view;
    final ViewGroup group;

    public RemoveViewTask(LuaMetatable metatable, SpinnerLayout view, ViewGroup group) {
        this.metatable = metatable;
        this.view = view;
        this.group = group;
    }

    @Override
    public void run() {
        // Rotation stops before the view is detached from its group.
        view.stopRotation();
        group.removeView(view);
        LuaMetatable.elementOf(metatable).setUserData("user_data_loading", null,
                null);
    }
}
