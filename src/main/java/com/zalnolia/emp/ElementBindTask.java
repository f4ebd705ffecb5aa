/*
 * Runnable that calls the factory's bindListeners for one element and view; onBindEventList queues
 * it as a RUNNABLE message.
 */
package com.zalnolia.emp;

import android.view.View;

import org.w3c.dom.Element;

class ElementBindTask implements Runnable{

    final AndroidGUIFactory factory;
    final Element element;
    final View view;

    ElementBindTask(AndroidGUIFactory factory, Element e,View v) {
        this.factory = factory;
        this.element = e;
        this.view = v;
    }

    @Override
    public void run() {
        factory.bindListeners(element,view);
    }


}
