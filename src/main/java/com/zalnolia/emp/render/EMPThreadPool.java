/*
 * Runs prioritized Task objects on three long-lived worker threads started by the constructor.
 * enqueue keeps the shared Vector sorted by ascending priority. Each Worker waits on that Vector
 * and removes the first task whose priority falls inside its own inclusive range: 0 to 0, 0 to
 * 100000, or MAX_PRIORITY to MAX_PRIORITY. A task runs doRun, records any error and is then handed
 * to a TaskFinisher. dispatch calls onSuccess or onFailure unless the task was stopped.
 */
package com.zalnolia.emp.render;

import com.zalnolia.emp.TaskFinisher;
import com.zalnolia.emp.tool.Utils;

import java.util.Vector;

/**
 * 线程池
 */
public class EMPThreadPool {
	/**
	 * Only the third worker serves this priority. A queued task with a priority in no worker's
	 * range, such as 150000 or a negative value, is never taken.
	 */
	public static int MAX_PRIORITY = 200000;
	private final Vector tasks;
	private int runningCount;

	// ////////////////////////////////////////////////////////////////////////

	public EMPThreadPool() {
		tasks = new Vector(2);
		runningCount = 0;
		startWorkers();
	}

	public void onIdle() {
	}

	private void startWorkers() {
		new Worker(this, 0, 0).start();
		new Worker(this, 0, 100000).start();
		new Worker(this, MAX_PRIORITY, MAX_PRIORITY).start();
	}

	/**
	 * 按优先级将任务插入队列，并唤醒工作线程。
	 */
	public void enqueue(Runnable r) {
		// Only Task instances are queued. Other runnables are dropped, though waiting workers are
		// still woken.
		if (r == null) {
			return;
		}
		synchronized (tasks) {
			if (r instanceof Task) {
				Utils.printLog("ThreadPool", "add Task : " + ((Task) r).priority);
				// Scans from the tail and inserts after the last task whose priority is not above
				// the new one, so equal priorities keep arrival order. Example: for [0, 5, 9] plus
				// a new 5, 9 is larger so i drops to 1; 5 is not larger, so the task goes in at 2,
				// giving [0, 5, 5, 9].
				int i = tasks.size() - 1;
				boolean atHead = true;
				while (i >= 0) {
					Task t = (Task) tasks.elementAt(i);
					if (((Task) r).priority < t.priority) {
						--i;
					} else {
						tasks.insertElementAt(r, i + 1);
						atHead = false;
						break;
					}
				}
				// Reached when every queued priority is larger or the queue is empty.
				if (atHead) {
					tasks.insertElementAt(r, 0); // 低优先级任务
				}
			}
			tasks.notifyAll();
		}
	}

	// ////////////////////////////////////////////////////////////////////////

	public abstract static class Task implements Runnable {
		private Throwable throwable = null;
		private String errorMessage = null;
		private String name = null;
		private boolean stopped;
		private int priority;

		public Task(int priority) {
			this.priority = priority;
			stopped = false;
		}

		public Task(String name, int priority) {
			this.name = name;
			this.priority = priority;
			stopped = false;
		}

		/**
		 * 对任务结果进行分发
		 */
		private void dispatchResult() {
			// A stopped task gets neither callback.
			if (!isStop()) {
				if (hasFailed()) {
					onFailure();
				} else {
					onSuccess();
				}
			}
		}

		/**
		 * 对任务结果进行分发
		 */
		public static void dispatch(Task t) {
			t.dispatchResult();
		}

		/**
		 * 任务执行（运行在工作线程）
		 */
		public abstract void doRun() throws Exception;

		/**
		 * 获取任务执行后的错误信息
		 */
		public String getErrorMessage() {
			// Falls back to the throwable's toString when no message text was stored.
			return errorMessage == null && throwable != null ? throwable
					.toString() : errorMessage;
		}

		public String getName() {
			return name;
		}

		public Throwable getThrowable() {
			return throwable;
		}

		public boolean hasFailed() {
			return throwable != null || errorMessage != null;
		}

		public boolean isStop() {
			return stopped;
		}

		/**
		 * 任务失败时执行
		 */
		public void onFailure() {
		}

		/**
		 * 任务成功时执行
		 */
		public void onSuccess() {
		}

		/**
		 * 执行任务，记录错误，然后分发结果。
		 */
		public void run() {
			try {
				doRun();
			} catch (Throwable e) {
				// A Throwable whose message is null still counts as a failure, because
				// setThrowable records it too.
				setErrorMessage(e.getMessage());
				setThrowable(e);
				Utils.printException(e);
			}
			// Runs after success and failure alike.
			new TaskFinisher(this).start();
		}

		/**
		 * 设置执行过程中的错误信息
		 */
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		/**
		 * 设置执行过程中的错误
		 */
		public void setErrorMessage(Throwable throwable) {
			// Stores only the message text. Example: an Exception without a message leaves
			// errorMessage null, so the task still counts as successful.
			errorMessage = throwable == null ? null : throwable.getMessage();
		}

		/**
		 * 设置当前任务为被取消
		 */
		public void setStop(boolean stop) {
			stopped = stop;
		}

		void setThrowable(Throwable t) {
			throwable = t;
		}
	}

	static class Worker extends Thread {
		protected final EMPThreadPool pool;
		protected int minPriority;
		protected int maxPriority;

		Worker(EMPThreadPool pool, int minPriority, int maxPriority) {
			this.pool = pool;
			this.minPriority = minPriority;
			this.maxPriority = maxPriority;
		}

		public void run() {
			while (true) {
				Runnable r = null;
				synchronized (pool.tasks) {
					try {
						// Waits only when the queue is empty, and checks again after waking,
						// because another worker may have taken the task.
						if (pool.tasks.isEmpty()) {
							pool.tasks.wait();
						}
					} catch (InterruptedException e) {
						Utils.printException(e);
					}
					if (pool.tasks.isEmpty()) {
						continue;
					} else {
						// The scan starts at the head, so each worker takes the lowest priority it
						// accepts. Priority 0 tasks can go to either of the first two workers.
						for (int i = 0; i < pool.tasks.size(); i++) {
							r = (Runnable) pool.tasks.elementAt(i);
							
							// The cast holds because enqueue adds only Task instances.
							if (((Task) r).priority >= minPriority && ((Task) r).priority <= maxPriority) {
								pool.tasks.removeElementAt(i);
								Utils.printLog("ThreadPool", "remove Task : " + ((Task) r).priority + "==" + this);
								break;
							}
							
							r = null;
						}
					}
				}
				if (r != null) {
					synchronized (pool) {
						pool.runningCount += 1;
					}
					// Task.run already catches any Throwable from doRun. If an exception still
					// escapes, a replacement worker with the same range is started and this thread
					// exits.
					try {
						r.run();
					} catch (Exception e) {
						// 任务异常时由新线程接替本线程
						new Worker(pool, minPriority, maxPriority).start();
						break;
					} finally {
						synchronized (pool) {
							pool.runningCount -= 1;
						}
					}
				}
			}
		}
	}
}
