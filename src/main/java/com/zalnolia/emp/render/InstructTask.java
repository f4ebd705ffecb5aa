/*
 * Links tasks into a chain that runs synchronously on the caller's thread. Each non-null process
 * result becomes the next task's argument.
 */
package com.zalnolia.emp.render;

public abstract class InstructTask implements Runnable {

	private Object argument = null;
	
	private InstructTask next = null;

	public InstructTask(Object arg) {
		argument = arg;
	}
	
	private void setArgument(Object arg) {
		argument = arg;
	}
	
	public abstract Object process(Object arg);
	
	public void onFinished() {

	}
	
	public final void setNext(InstructTask task) {
		next = task;
	}

	public final void run() {
		Object obj = process(argument);
		// A null result leaves the next task's own argument in place. This task's onFinished fires
		// only after the rest of the chain.
		if (next != null) {
			if (obj != null) {
				next.setArgument(obj);
			}
			
			next.run();
		}
		
		onFinished();
	}
}
