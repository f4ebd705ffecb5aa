/*
 * Acts as a form submit button: on click, unless its element has an "onclick" attribute, it reads
 * the view stored on the form element. If that view is a Form, it calls submit with the render
 * context. The constructor sets a GradientStateDrawable background.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;

import com.zalnolia.emp.GradientStateDrawable;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;

import org.w3c.dom.Element;

public class InputSubmit extends InputButton implements GUISelfOnClick {

    @SuppressWarnings("deprecation")
    public InputSubmit(Context context) {
        super(context);
        setBackgroundDrawable(new GradientStateDrawable());
    }

    /**
     * Does nothing for a null element or for a stored view that is not a Form.
     */
    private void submitForm(Element parentElem, EMPRender context) {
        if (parentElem != null) {
            GUIView guiView = (GUIView) parentElem.getUserData("user_data_view");
            if (guiView instanceof Form) {
                ((Form) guiView).submit(context);
            }
        }
    }

    @Override
    public void selfClick(EMPRender context) {
        // An "onclick" attribute on the element suppresses the automatic submit entirely.
        if (!mElement.hasAttribute("onclick") && getFormElement() != null) {
            submitForm(getFormElement(), context);
        }
    }

}
