package com.zalnolia.emp.gui;

/**
 * Properties a widget sets and reads by name.
 */
public interface Property {

	/**
	 * @return true when the element must be laid out again
	 */
	public boolean setPropertyByName(String name, String value);

	public String getPropertyValue(String name);
}
