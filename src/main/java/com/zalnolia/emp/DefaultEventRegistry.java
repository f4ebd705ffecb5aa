/*
 * Process-wide EventRegistry created on the first getInstance call. The private constructor keeps
 * it the only instance.
 */
package com.zalnolia.emp;

public class DefaultEventRegistry extends EventRegistry {
	
	private static DefaultEventRegistry instance = null;
	
	private DefaultEventRegistry() {
		
	}
	
	public static DefaultEventRegistry getInstance() {
		if (null == instance) {
			instance = new DefaultEventRegistry();
		}
		return instance;
	}
}
