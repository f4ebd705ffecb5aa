/*
 * Click listener for views that handle their own clicks; it casts the view it holds to
 * GUISelfOnClick and calls selfClick with the factory's render.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.GUISelfOnClick;

class SelfClickListener implements View.OnClickListener {

    final AndroidGUIFactory factory;
    final View view;

    SelfClickListener(AndroidGUIFactory factory, View v) {
        this.factory = factory;
        view = v;
    }

    @Override
    public void onClick(View v) {
        GUISelfOnClick.class.cast(view).selfClick(factory.mEMPRender);
    }

}
