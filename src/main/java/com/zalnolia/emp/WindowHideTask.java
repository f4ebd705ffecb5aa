/*
 * Runnable that closes a GUIWindow: it dismisses and clears the dialog, hides the content view if
 * it is not already invisible, and removes it from the window container. The content then goes
 * back to its original parent, at the saved index when there is one; with no parent, the
 * document's element finder is refreshed from the window's element root.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.dialog.GUIWindow;

public class WindowHideTask implements Runnable {

    final GUIWindow window;

    public WindowHideTask(GUIWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        GUIWindow.getDialog(window).dismiss();
        // Clearing the stored dialog leaves the window with no dialog once it is hidden.
        GUIWindow.setDialog(window, null);
        // The check means hiding and the display style change happen only once, even if the window
        // is hidden again.
        if (GUIWindow.getVisibilityState(window) != View.INVISIBLE) {
            GUIWindow.getContentView(window).setVisibility(View.INVISIBLE);
            GUIWindow.getGUIView(window).changeStyle(
                    "display", true);
            GUIWindow.setVisibilityState(window, View.INVISIBLE);
        }
        GUIWindow.getContainer(window).removeView(
                GUIWindow.getContentView(window));
        // 放回原来的父容器
        if (GUIWindow.getOriginalParent(window) != null) {
            // An index of -1 means no saved position, so the content is appended at the end.
            if (GUIWindow.getOriginalIndex(window) != -1) {
                GUIWindow.getOriginalParent(window).addView(
                        GUIWindow.getContentView(window),
                        GUIWindow.getOriginalIndex(window));
            } else {
                GUIWindow.getOriginalParent(window).addView(
                        GUIWindow.getContentView(window));
            }
        }
        // With no original parent the content stays detached, and only the element finder is
        // refreshed.
        if (GUIWindow.getOriginalParent(window) == null) {
            GUIWindow.getGUIView(window).getEMPRender().getEMPDocument()
                    .refreshElementFinder(
                            GUIWindow.getElementRoot(window), true);
        }
    }

}
