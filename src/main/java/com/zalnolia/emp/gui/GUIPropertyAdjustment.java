package com.zalnolia.emp.gui;

/**
 * A widget that handles an attribute itself.
 */
public interface GUIPropertyAdjustment {

	/**
	 * @return true when the element must be laid out again
	 */
	public boolean luaPropertyAdjustment(String name, String value);
}
