package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalnolia.emp.SoftKeyboardFocusListener;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.gui.atom.keyboard.SoftKeyboardStateHelper;
import com.zalnolia.emp.gui.dialog.GUIWindow;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * System keyboard helpers and the page scrolling that keeps an input above a keyboard.
 */
public class KeyBoardUtils {

	/** Height of the system keyboard once seen, 0 before. */
	private static int keyBoardHeight = 0;

	public static int getKeyBoardHeight() {
		return keyBoardHeight;
	}

	public static void setKeyBoardHeight(int height) {
		keyBoardHeight = height;
	}

	public static void closeSoftKeyboard(Activity activity) {
		View focus = activity == null ? null : activity.getCurrentFocus();
		if (focus != null) {
			hideSoftInput(focus, activity);
		}
	}

	public static void hideSoftInput(View view, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The element's view must already be bound: the helper watches it.
	 */
	public static void addListenerToSoftKeyboard(Element element, Activity activity,
			SoftKeyboardStateHelper.SoftKeyboardStateListener listener) {
		new SoftKeyboardStateHelper(element).addListener(listener);
	}

	/**
	 * A text input loses focus when the system keyboard goes away.
	 */
	public static void addListenerToSoftKeyboard(Element element, Activity activity) {
		Object view = element.getUserData("user_data_view");
		if (view instanceof TextView) {
			addListenerToSoftKeyboard(element, activity, new SoftKeyboardFocusListener((TextView) view));
		}
	}

	/**
	 * How far the page must scroll up so that the input's bottom clears a keyboard of the given
	 * height at the bottom of the screen; 0 when it already does.
	 */
	public static int computeScrollDistance(View inputView, Element inputElement, int keyboardHeight) {
		int[] location = new int[2];
		inputView.getLocationOnScreen(location);
		int distance = location[1] + inputView.getHeight() - (Screen.mHeight - keyboardHeight);
		return distance > 0 ? distance : 0;
	}

	public static void scroll(int distance, Element element) {
		scroll(distance, element, WindowRegistry.findWindowByElement(element));
	}

	/**
	 * Scrolls the nearest body around the element, but not past the window's element: an input
	 * in a window never scrolls the page under it.
	 */
	public static void scroll(int distance, Element element, GUIWindow window) {
		Element stop = window == null ? null : window.getDialogElement();
		Node node = element;
		while (node instanceof Element) {
			Object view = node.getUserData("user_data_view");
			if (view instanceof Body) {
				((Body) view).scroll(distance);
				return;
			}
			if (node == stop) {
				return;
			}
			node = node.getParentNode();
		}
	}
}
