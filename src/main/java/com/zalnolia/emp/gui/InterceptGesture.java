package com.zalnolia.emp.gui;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;

/**
 * A widget that passes its touches to a gesture recognizer.
 */
public interface InterceptGesture {

	public void setGUIGesture(GUIGesture gesture);
}
