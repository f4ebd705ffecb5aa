/*
 * Runnable that, when run, applies one stored style name and value to the stored layout through
 * setStyleRefreshUI.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.lua.LuaMetatable;

/**
 * 触发GUI样式刷新的任务。
 */
public class StyleRefreshTask implements Runnable {
	
	final LuaMetatable metatable;
	
	final Layout layout;
	
	final String styleName;
	
	final String styleValue;

	public StyleRefreshTask(LuaMetatable metatable, Layout layout, String name, String value) {
		this.metatable = metatable;
		this.layout = layout; 
		this.styleName = name;
		this.styleValue = value;
		
	}
	
	@Override
	public void run() {
		layout.setStyleRefreshUI(styleName, styleValue);
    }
}
