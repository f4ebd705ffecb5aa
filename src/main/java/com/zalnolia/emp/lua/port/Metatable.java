/*
 * Declares what Lua code can do with a wrapped DOM element: get or replace the element, set inner
 * HTML, read and write properties, styles and attributes, walk to parent and children, append
 * child metatables, attach and remove event handlers given as script text, show or stop a loading
 * state, and submit.
 */
package com.zalnolia.emp.lua.port;

import com.zalnolia.emp.lua.LuaMetatable;

import org.w3c.dom.Element;

public interface Metatable {
	public void setElement(Element element);
	public Element getElement();
	public Metatable getParent();
	public Metatable[] getChildren();
	public int appendChild(LuaMetatable lmt);
	public void setInnerHTML(String html);
	public void setPropertyByName(String key, String value);
	public String getPropertyByName(String name);
	public void setStyleByName(String key, String value);
	public String getStyleByName(String name);
	public void setAttribute(String key, String value);
	public String getAttribute(String key);
	public void setOnClickListener(int index, String script);
	public void setOnFocusListener(int index, String script);
	public void setOnBlurListener(int index, String script);
	public void setOnChangeListener(int index, String script);
	/**
	 * Generic form of the per-event setters; removal here is keyed by event name, but by an id in
	 * the remove*Listener methods.
	 */
	public void addEventListener(String event, int index, String script);
	public void removeEventListener(String event);
	public void removeOnClickListener(String id);
	public void removeOnFocusListener(String id);
	public void removeOnBlurListener(String id);
	public void removeOnChangeListener(String id);
	public void showLoading();
	public void stopLoading();
	public void submit();
}
