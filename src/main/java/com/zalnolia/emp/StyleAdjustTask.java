/*
 * Instruct task that runs its RepositoryAdjustTask when processed; the String content is cast but
 * otherwise ignored, and the result is always null.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

/**
 * 指令任务。执行样式仓库的调整。
 */
public class StyleAdjustTask extends InstructTask {
	
	final RepositoryAdjustTask task;

	public StyleAdjustTask(RepositoryAdjustTask task, String aid) {
		super(aid);
		this.task = task;
	}

	@Override
	public Object process(Object content) {
		return execute((String) content);
	}

	/**
	 * 执行样式调整。
	 */
	public String execute(String result) {
		task.execute();
        return null;
	}
	
}
