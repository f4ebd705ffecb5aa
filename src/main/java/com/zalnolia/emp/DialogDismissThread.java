/*
 * Thread that runs a dialog button's GUI listener off the calling thread and then dismisses the
 * dialog.
 */
package com.zalnolia.emp;

import android.content.DialogInterface;

import com.zalnolia.emp.gui.GUIFactory;

/**
 * alert按钮事件线程类
 */
class DialogDismissThread extends Thread {

    final GUIFactory.GUIEventListener eL;
    final DialogInterface dialogInterface;
    /**
     * Set by DialogHelper to the button index 1, 2 or 3, not to Android's own which constant.
     */
    final int which;
    final DialogHelper.AsyncButtonListener asyncButtonListener;

    DialogDismissThread(DialogHelper.AsyncButtonListener asyncButtonListener, GUIFactory.GUIEventListener listener, DialogInterface dialogInterface,
                        int which) {
        super();
        this.asyncButtonListener = asyncButtonListener;
        this.eL = listener;
        this.dialogInterface = dialogInterface;
        this.which = which;
    }

    @Override
    public void run() {
        // A null listener skips the callback, but the dialog is still dismissed.
        if (eL != null) {
            eL.onClick(dialogInterface, which);
        }
        dialogInterface.dismiss();
    }

}
