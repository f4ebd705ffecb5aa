package com.zalnolia.emp;

/**
 * A widget that keeps the initial values of its attributes and can go back to them.
 */
public interface ElementBindable {

	public void initProperty(String name, String value);

	public void resetProperty();
}
