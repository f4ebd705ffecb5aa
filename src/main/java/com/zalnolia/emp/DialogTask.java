/*
 * GUITask that shows an alert through DialogHelper, using the factory's activity and the listener
 * and argument strings captured when it was built.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIFactory;

class DialogTask implements AndroidGUIFactory.GUITask {

    final AndroidGUIFactory factory;
    final GUIFactory.GUIEventListener listener;
    final String[] args;

    DialogTask(AndroidGUIFactory factory, GUIFactory.GUIEventListener el, String[] pb) {
        this.factory = factory;
        this.listener = el;
        this.args = pb;
    }

    @Override
    public void execute() {
        DialogHelper.showAlert(factory.activity, listener, args);
    }
}
