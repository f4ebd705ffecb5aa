/*
 * Click listener bound when an element has an onclick handler. It first lets a GUISelfOnClick view
 * handle its own click. It then runs the element's event-list Lua for onclick, when one is
 * registered, and the onclick attribute script.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.atom.property.PropertyDelay;

import org.w3c.dom.Element;

class ElementClickListener implements View.OnClickListener {

    final AndroidGUIFactory factory;
    final View view;
    final Element element;

    ElementClickListener(AndroidGUIFactory factory, View v, Element e) {
        this.factory = factory;
        view = v;
        element = e;
    }

    @Override
    public void onClick(View v) {
        if (view instanceof GUISelfOnClick) {
            GUISelfOnClick.class.cast(view).selfClick(factory.mEMPRender);
        }

        String onclick = element.getAttribute("onclick");

        // PropertyDelay views skip both scripts when isFastClick reports a fast repeat, though the
        // self click above has already run.
        if (view instanceof PropertyDelay) {
            PropertyDelay delay = (PropertyDelay) view;
            if (!delay.isFastClick()) {
                if (element.hasAttribute("onclick") || element.getUserData("onclick") != null) {
                    factory.mEMPRender.doEventListLua(element, "onclick");
                }
                factory.mEMPRender.doLua(onclick);
            }
        } else {
            if (element.hasAttribute("onclick") || element.getUserData("onclick") != null) {
                factory.mEMPRender.doEventListLua(element, "onclick");
            }
            factory.mEMPRender.doLua(onclick);
        }
    }

}
