/*
 * Forwards key-down events from a dialog to the builder's onKeyDown when the builder is an
 * AndroidEMPBuilder.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.dialog.GUIWindow;

public class DialogKeyListener implements DialogInterface.OnKeyListener {

    final GUIWindow window;
    final EMPBuilder builder;

    public DialogKeyListener(GUIWindow window, EMPBuilder builder) {
        this.window = window;
        this.builder = builder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-up events are ignored so each press reaches onKeyDown once; a null builder or any
        // other builder type returns false and lets the dialog handle the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN && builder != null
                && builder instanceof AndroidEMPBuilder) {
            return ((AndroidEMPBuilder) builder).onKeyDown(keyCode, event);
        }
        return false;
    }

}
