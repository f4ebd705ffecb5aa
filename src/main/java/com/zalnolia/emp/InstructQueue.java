/*
 * FIFO of InstructTask objects guarded by the queue's own monitor. addTask appends and wakes
 * waiting threads with notifyAll; takeTask polls without blocking and returns null when empty;
 * after finish new tasks are ignored, while queued ones stay until taken or cleared.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.InstructTask;

import java.util.LinkedList;
import java.util.Queue;

/**
 * <b>指令执行队列.</b>
 * 指令会等待执行，在调用finish()后多余的任务将被丢弃。
 */
class InstructQueue {
	
	public boolean stopped = false;
	
	/** 任务池 */
	private Queue taskQueue = null;
	
	protected InstructQueue() {
		stopped = false;
		taskQueue = new LinkedList();
	}

	protected InstructTask takeTask() {
		synchronized(this) {
			if(taskQueue.isEmpty()) {
				return null;
			} else {
				return (InstructTask) taskQueue.poll();
			}
		}
	}

	/**
	 * 清除任务池中未执行的任务。
	 */
	protected void clearTasks() {
		synchronized(this) {
			taskQueue.clear();
		}
	}
	
	protected void addTask(InstructTask task) {
		// 注意不处理null，不允许压入空任务
		if (task != null) {
			synchronized(this) {
				if (!stopped) {
					taskQueue.add(task);
					this.notifyAll();
				}
			}
		}
	}

	/**
	 * 终止本任务队列，队列将停止工作，多余的任务将被丢弃
	 */
	protected final void finish() {
		synchronized(this) {
			if (!stopped) {
				stopped = true;
				notifyAll();
			}
		}
	}
}
