package com.zalnolia.emp;

import org.w3c.dom.Element;

/**
 * A widget that sets itself up from its element right after it is created.
 */
public interface AdjustableProperty {

	public void init(Element element);
}
