/*
 * A background style subclass whose named-style handling defers entirely to BgStyle.
 */
package com.zalnolia.emp.dom.css;

/**
 * 支持滤镜的Style
 *
 */
public class Filter extends BgStyle {

	public Filter() {
		super();
	}
	
	public Filter(boolean bs){
		super(bs);
	}
	
	@Override
	public Style setStyleByName(String cssText, String value) {
		return super.setStyleByName(cssText, value);
	}
}
