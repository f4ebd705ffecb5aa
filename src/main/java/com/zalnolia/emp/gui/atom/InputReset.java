/*
 * Acts as a form reset button: on click it reads the view stored on its form element and calls
 * reset if that view is a Form. The constructor replaces the inherited background with a
 * GradientStateDrawable.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;

import com.zalnolia.emp.GradientStateDrawable;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;

import org.w3c.dom.Element;

public class InputReset extends InputButton implements GUISelfOnClick {

    @SuppressWarnings("deprecation")
    public InputReset(Context context) {
        super(context);
        setBackgroundDrawable(new GradientStateDrawable());
    }

    /**
     * Performs no search: it reads the given element's view from "user_data_view" and resets it
     * only when it is a Form. A null element or a view of another type does nothing.
     */
    private void findFormElement(Element parentElem) {
        if (parentElem != null) {
            GUIView guiView = (GUIView) parentElem.getUserData("user_data_view");
            if (guiView instanceof Form) {
                ((Form) guiView).reset();
            }
        }
    }

    @Override
    public void selfClick(EMPRender context) {
        if (getFormElement() != null) {
            findFormElement(getFormElement());
        }
    }

}
