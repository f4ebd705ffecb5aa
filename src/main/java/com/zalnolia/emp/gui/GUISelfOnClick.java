package com.zalnolia.emp.gui;

import com.zalnolia.emp.render.EMPRender;

/**
 * A widget with a click action of its own.
 */
public interface GUISelfOnClick {

	public void selfClick(EMPRender render);
}
