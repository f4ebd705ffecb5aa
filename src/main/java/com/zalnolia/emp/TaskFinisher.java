package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPThreadPool;

/**
 * Delivers a finished pool task's onSuccess or onFailure on a thread of its own, so the worker
 * is free for the next task.
 */
public class TaskFinisher extends Thread {

	final EMPThreadPool.Task task;

	public TaskFinisher(EMPThreadPool.Task task) {
		this.task = task;
	}

	@Override
	public void run() {
		EMPThreadPool.Task.dispatch(task);
	}
}
