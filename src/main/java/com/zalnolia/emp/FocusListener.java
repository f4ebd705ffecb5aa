/*
 * Runs an element's focus or blur handlers when its view gains or loses focus. It first runs the
 * event-list Lua for onfocus or onblur when one is registered, then the matching script captured
 * when bindListeners built this listener.
 */
package com.zalnolia.emp;

import android.view.View;

import org.w3c.dom.Element;

class FocusListener implements View.OnFocusChangeListener {

    final AndroidGUIFactory factory;
    final Element element;
    final String onFocusScript;
    final String onBlurScript;

    FocusListener(AndroidGUIFactory factory, Element e, String focus, String blur) {
        this.factory = factory;
        element = e;
        onFocusScript = focus;
        onBlurScript = blur;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (element.hasAttribute("onfocus") || element.getUserData("onfocus") != null) {
                factory.mEMPRender.doEventListLua(element, "onfocus");
            }
            factory.mEMPRender.doLua(onFocusScript);
        } else {
            if (element.hasAttribute("onblur") || element.getUserData("onblur") != null) {
                factory.mEMPRender.doEventListLua(element, "onblur");
            }
            factory.mEMPRender.doLua(onBlurScript);
        }
    }

}
