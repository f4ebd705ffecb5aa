/*
 * Runs an element's change handlers when an InputText reports a change. It first runs any
 * event-list Lua registered under onchange, then the script captured when the listener was built.
 * Later edits to the attribute do not reach it until the listeners are bound again.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputText;

import org.w3c.dom.Element;

class ChangeListener implements InputText.OnChangeListener {

    final AndroidGUIFactory factory;
    final Element element;
    final String script;

    ChangeListener(AndroidGUIFactory factory, Element e, String s) {
        this.factory = factory;
        this.element = e;
        this.script = s;
    }

    @Override
    public void onChanged() {
        if (element.hasAttribute("onchange") || element.getUserData("onchange") != null) {
            factory.mEMPRender.doEventListLua(element, "onchange");
        }
        factory.mEMPRender.doLua(script);
    }

}
