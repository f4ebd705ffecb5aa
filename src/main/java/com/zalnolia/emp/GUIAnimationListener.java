/*
 * Passes Android animation events to Lua. Start calls the Lua function at animId. End hands an
 * optional Java action to the metatable and calls the Lua function at endId. Repeat events are
 * ignored.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.Animation;

import com.zalnolia.emp.gui.animation.animationrela.GUIAnimation;
import com.zalnolia.emp.lua.LuaMetatable;

// 动画开始和结束的事件监听
public final class GUIAnimationListener implements Animation.AnimationListener {

	final GUIAnimation animation;
	final int animId;
	final Runnable endAction;
	final LuaMetatable metatable;
	final int endId;
	final View view;

	public GUIAnimationListener(GUIAnimation animation, int animId,
			Runnable endAction, LuaMetatable metatable, int endId, View view) {
		this.animation = animation;
		this.animId = animId;
		this.endAction = endAction;
		this.metatable = metatable;
		this.endId = endId;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// endAction is optional; when present, it is passed to metatable.post instead of being run
		// here.
		if (endAction != null) {
			metatable.post(endAction);
		}
		animation.callLuaFunction(endId);

		// Only animations without fill-after are removed from the view; ones that keep their final
		// frame stay attached.
		if (!animation.isFillAfter()) {
			// clearAnimation ends a set again; without its listener that end is not reported twice
			anim.setAnimationListener(null);
			view.clearAnimation();
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {

	}

	@Override
	public void onAnimationStart(Animation anim) {
		animation.callLuaFunction(animId);
	}

}
