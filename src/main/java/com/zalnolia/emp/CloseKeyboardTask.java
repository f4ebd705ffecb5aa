/*
 * Runnable that, when run, looks up the Activity for its owner's render through AndroidEMPBuilder
 * and hands it to the keyboard manager singleton's closeAllKeyBoard.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;

class CloseKeyboardTask implements Runnable {

    final MetatableCompose owner;

    CloseKeyboardTask(MetatableCompose owner)
    {
        this.owner = owner;
    }

    public void run() {
        Activity activity = AndroidEMPBuilder.getActivity(owner.render);
        RYTKeyboardManager.getInstance().closeAllKeyBoard(activity);
    }

}
