/*
 * Moves the start of an AnimationSet onto the UI thread. run looks up the activity of the
 * metatable's render and queues an AnimationRestarter there, which reads this object's fields. The
 * fields are package-private and final so that helper can read them after construction.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.AnimationSet;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.LuaMetatable;

// 启动组合动画
public final class AnimationSetStarter implements Runnable {

	final LuaMetatable metatable;
	final boolean clearPrevious;
	final boolean clearIfRunning;
	final View view;
	final AnimationSet animationSet;

	public AnimationSetStarter(LuaMetatable metatable, boolean clearPrevious,
			boolean clearIfRunning, View view, AnimationSet animationSet) {
		this.metatable = metatable;
		this.clearPrevious = clearPrevious;
		this.clearIfRunning = clearIfRunning;
		this.view = view;
		this.animationSet = animationSet;
	}

	@Override
	public void run() {
		AndroidEMPBuilder.getActivity(metatable.getEMPRender())
				.runOnUiThread(new AnimationRestarter(this));
	}
}
