/*
 * Runs execute() directly on any thread except the one whose id is 1; from that thread, the task
 * is wrapped in a StyleAdjustTask and queued on the render's Lua queue, and a null render skips
 * it.
 */
package com.zalnolia.emp.render.compose;

import com.zalnolia.emp.StyleAdjustTask;
import com.zalnolia.emp.render.EMPRender;

/**
 * 在主线程调用时转交Lua队列执行，否则直接执行
 */
public abstract class RepositoryAdjustTask {
	public abstract void execute();

	public final void executeOnLuaThread(EMPRender render) {
		if (render != null) {
			if (Thread.currentThread().getId() == 1) {
				render.addLuaQueueTask(new StyleAdjustTask(this, null));
			} else {
				execute();
			}
		}
	}
}
