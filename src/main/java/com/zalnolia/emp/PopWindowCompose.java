/*
 * Lays out and shows a pop-up window. Given a document, compose loads it into the window slot
 * named by popWindowId, lays the resulting element out over the full app body area and returns its
 * scripts; onFinished draws that element and then asks the GUI factory to show the window with the
 * stored id, type and modality. showPopWindow stores only id, type and modality and clears the
 * element.
 */
package com.zalnolia.emp;

import android.graphics.Rect;

import com.zalnolia.emp.dom.Analysis;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PopWindowCompose extends Compose {

	private Document document2 = null;

	private Element element = null;

	private Integer popWindowId = -1;

	private int popWindowType = -1;

	private boolean popWindowModal = false;

	public PopWindowCompose(EMPRender er) {
		super(er);
	}

	@Override
	public void onFinished() {
		if ((null != element) && (null != document2)) {
			guiFactory.onDrawElement(new GUIElement(element, true));
		}
		// The window is shown even when no document was composed, with whatever element
		// setPopWindow last stored.
		guiFactory.onShowGUIWindow(element, popWindowId, popWindowType,
				popWindowModal);
	}

	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}

	@Override
	public Object compose(Document document) {
		this.document2 = document;
		List scriptList = null;
		if (null != this.document2) {
			Analysis analysis = this.document.loadDocumentInSlot(document, popWindowId.intValue());
			element = analysis.mElementView;
			scriptList = analysis.mScriptList;
			analysis.clear();
		}
		if (null != element) {
			// The space is screen width by app body height; e.g. 720 and 1180 give Rect(0, 0, 720,
			// 1180).
			Rect space = new Rect(0, 0, Screen.mWidth, Screen.mAppBodyHeight);
			layoutElement(element, space, new Rect());
		}
		if ((scriptList != null) && (!scriptList.isEmpty())) {
			waitForFinish();
		}
		return scriptList;
	}

	@Override
	public void applyAttributes(Element element, GUIView out, Layout layout) {
		if (null != this.document2) {
			super.applyAttributes(element, out, layout);
			layout.setOnPopWindow(this.popWindowId);
		}
	}

	public void showPopWindow(int id, int type, boolean modal) {
		setPopWindow(null, id, type, modal);
	}

	public void setPopWindow(Element element, int id, int type, boolean modal) {
		this.element = element;
		this.popWindowId = id;
		this.popWindowType = type;
		this.popWindowModal = modal;
	}
}
