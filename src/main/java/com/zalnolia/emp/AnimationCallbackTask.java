/*
 * Render task that calls the Lua callback numbered callbackId and passes it the animation's Lua
 * metatable.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.animation.animationrela.GUIAnimation;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.InstructTask;

public class AnimationCallbackTask extends InstructTask {
	final GUIAnimation animation;
	final EMPLua lua;
	final int callbackId;
	public AnimationCallbackTask(GUIAnimation animation, String key, EMPLua lua,
			int callbackId) {
		super(key);
		this.animation = animation;
		this.lua = lua;
		this.callbackId = callbackId;
	}

	@Override
	public Object process(Object input) {
		return notifyCallback((String) input);
	}

	/**
	 * The result argument is ignored and null is always returned, so the task passes nothing on.
	 * The cast in process needs a String or null input.
	 */
	public String notifyCallback(String result) {
		lua.callback(callbackId, GUIAnimation.getLuaMetatable(animation));
		return null;
	}
}
