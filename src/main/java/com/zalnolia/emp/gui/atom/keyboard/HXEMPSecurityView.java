/*
 * Declares two methods: one with no parameters, and one that takes a string.
 */
package com.zalnolia.emp.gui.atom.keyboard;

public interface HXEMPSecurityView {

	public void deleteOneInfo();

	public void addOneInfo(String info);
}
