package com.zalnolia.emp.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.DialogKeyListener;
import com.zalnolia.emp.EMPBuilder;
import com.zalnolia.emp.WindowHideTask;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * A popup window over the page: the view of its dialog element is lifted out of its place into
 * a full-window dialog while shown, and put back (or dropped, for a popup page) on hide.
 * Animation types 4 to 7 slide it in and out from the left, right, top and bottom.
 */
@SuppressWarnings("deprecation")
public class GUIWindow {

	private static final String[] DIRECTIONS = {"Left", "Right", "Up", "Down"};

	private final Element dialogElement;
	private final boolean modal;
	private int windowId = -1;
	private Dialog dialog = null;
	private int visibilityState = View.INVISIBLE;
	private View contentView = null;
	private ViewGroup container = null;
	private ViewGroup originalParent = null;
	private int originalIndex = -1;

	public GUIWindow(Element dialogElement, boolean modal) {
		this.dialogElement = dialogElement;
		this.modal = modal;
	}

	public void setWindowId(int id) {
		windowId = id;
	}

	public Element getDialogElement() {
		return dialogElement;
	}

	public boolean isModal() {
		return modal;
	}

	/**
	 * Takes the content view out of its place in the page into a container made in the given
	 * window's context. The place is kept for hide.
	 */
	public void attachTo(View decorView) {
		View view = (View) dialogElement.getUserData("user_data_view");
		if (view == null || (view == contentView && view.getParent() == container)) {
			return;
		}
		contentView = view;
		visibilityState = view.getVisibility();
		originalParent = (ViewGroup) view.getParent();
		originalIndex = -1;
		if (originalParent != null) {
			originalIndex = originalParent.indexOfChild(view);
			originalParent.removeView(view);
		}
		container = new AbsoluteLayout(decorView.getContext());
		container.addView(view);
	}

	public void show(int animation, EMPBuilder builder) {
		if (contentView == null || dialog != null) {
			return;
		}
		Context context = contentView.getContext();
		dialog = new Dialog(context, Utils.getResourcesId(context, "dialogWindow", "style"));
		dialog.setContentView(container);
		// closed only by hide; keys go to the page first
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogKeyListener(this, builder));
		int enter = animationStyle(context, animation, "");
		if (enter != 0) {
			dialog.getWindow().setWindowAnimations(enter);
		}
		if (visibilityState != View.VISIBLE) {
			contentView.setVisibility(View.VISIBLE);
			getGUIView(this).changeStyle("display", false);
			visibilityState = View.VISIBLE;
		}
		dialog.show();
	}

	public void hide(int animation) {
		if (dialog == null) {
			return;
		}
		int exit = animationStyle(dialog.getContext(), animation, "Out");
		if (exit != 0) {
			dialog.getWindow().setWindowAnimations(exit);
		}
		container.post(new WindowHideTask(this));
	}

	/** The window animation style of types 4 to 7, else 0. */
	private static int animationStyle(Context context, int animation, String suffix) {
		if (animation < 4 || animation > 7) {
			return 0;
		}
		return Utils.getResourcesId(context, "dialogWindow" + DIRECTIONS[animation - 4] + suffix, "style");
	}

	public static Dialog getDialog(GUIWindow window) {
		return window.dialog;
	}

	public static void setDialog(GUIWindow window, Dialog dialog) {
		window.dialog = dialog;
	}

	public static int getVisibilityState(GUIWindow window) {
		return window.visibilityState;
	}

	public static void setVisibilityState(GUIWindow window, int state) {
		window.visibilityState = state;
	}

	public static View getContentView(GUIWindow window) {
		return window.contentView;
	}

	public static Layout getGUIView(GUIWindow window) {
		return (Layout) window.dialogElement.getUserData("user_data_style");
	}

	public static ViewGroup getContainer(GUIWindow window) {
		return window.container;
	}

	public static ViewGroup getOriginalParent(GUIWindow window) {
		return window.originalParent;
	}

	public static int getOriginalIndex(GUIWindow window) {
		return window.originalIndex;
	}

	public static Element getElementRoot(GUIWindow window) {
		return window.dialogElement;
	}
}
