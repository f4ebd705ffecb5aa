/*
 * Makes a gesture's view enabled and long-clickable, and attaches a TouchListener built from the
 * render, the element and the view.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.render.EMPRender;

import org.w3c.dom.Element;

public class GestureSetupRunnable implements Runnable {

	final GUIGesture gesture;
	
	public GestureSetupRunnable(GUIGesture gesture) {
		this.gesture = gesture;
	}

	@Override
	public void run() {
		GUIGesture.getView(gesture).setEnabled(true);
		GUIGesture.getView(gesture).setLongClickable(true);
		Element element = GUIGesture.getMetatable(gesture).getElement();
		EMPRender render = GUIGesture.getMetatable(gesture).getEMPRender();
		// The listener is cached in the element's user data under "toucheventlistener", so running
		// this again for the same element reuses it instead of installing a second one.
		TouchListener listener = (TouchListener)element.getUserData("toucheventlistener");
		if(listener == null) {
			listener = new TouchListener(render, element, GUIGesture.getView(gesture));
			element.setUserData("toucheventlistener", listener, null);
			GUIGesture.getView(gesture).setOnTouchListener(listener);
		}
	}
	
}
