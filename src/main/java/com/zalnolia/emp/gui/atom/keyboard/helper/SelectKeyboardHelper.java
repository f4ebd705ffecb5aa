/*
 * Shows a select control's options as a list in a popup at the bottom of the screen, serving as
 * that control's keyboard. The constructor builds the list over the given options, sizes it to a
 * third of the screen height, and wraps it in a focusable popup. openKeyboard highlights the
 * stored selected index and then shows the popup, and closeKeyBoard dismisses it. Item clicks go
 * straight to the select view.
 */
package com.zalnolia.emp.gui.atom.keyboard.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalnolia.emp.ColoredListView;
import com.zalnolia.emp.TextListAdapter;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.BackKeyCloseListener;
import com.zalnolia.emp.gui.atom.Option;
import com.zalnolia.emp.gui.atom.Select;

import java.util.List;

import org.w3c.dom.Element;

public class SelectKeyboardHelper extends EMPKeyboardHelper {
    private PopupWindow popupWindow = null;
    private ColoredListView listView = null;
    private TextListAdapter adapter = null;
    List options = null;
    /**
     * Starts at the first option and changes only through setSelectedItemIndex; it is applied to
     * the list each time the popup opens.
     */
    private int selectedItemIndex = 0;
    private Option optStyle = null;

    public SelectKeyboardHelper(Activity mActivity, Element mElement, Select mView, List options) {
        this.mActivity = mActivity;
        this.mElement = mElement;
        this.mView = mView;
        this.options = options;
        listView = createListView();
        // Must be set before createPopupWindow, which takes the popup's width and height from
        // these layout params.
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Screen.mHeight / 3));
        popupWindow = createPopupWindow(listView);
    }

    private PopupWindow createPopupWindow(View view) {
        // Passing true makes the popup focusable, so the list receives key events and the back key
        // listener can close it.
        PopupWindow window = new PopupWindow(view, view.getLayoutParams().width,
                view.getLayoutParams().height, true);
        window.setOutsideTouchable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new BackKeyCloseListener(this));
        window.setAnimationStyle(android.R.style.Animation_InputMethod);
        return window;
    }

    private ColoredListView createListView() {
        ColoredListView list = new ColoredListView(mActivity.getApplicationContext());
        adapter = new TextListAdapter(mActivity.getApplicationContext(), options);
        list.setAdapter(adapter);
        // This cast requires the Select view to implement AdapterView.OnItemClickListener;
        // otherwise construction throws ClassCastException.
        list.setOnItemClickListener((AdapterView.OnItemClickListener) mView);
        return list;
    }

    @Override
    public void closeKeyBoard() {
        popupWindow.dismiss();
    }

    @Override
    public String getKeyBoardName() {
        return "EMPSelectKeyBoard";
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    @Override
    public boolean isOpened() {
        return popupWindow.isShowing();
    }

    /**
     * Keeps the first Option passed and compares by identity, so passing A gives true, then B
     * gives false, then A gives true again.
     */
    public boolean isSetOptStyle(Option optStyle) {
        if (this.optStyle == null) {
            this.optStyle = optStyle;
        }
        return this.optStyle == optStyle;
    }

    @Override
    public void openKeyboard() {
        if (listView != null && popupWindow != null) {
            listView.setSelectedIndex(selectedItemIndex);
            popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }

    public void setStyleIntoBaleRepository(String s, Object o) {
        adapter.setStyle(s, o);
    }
}
