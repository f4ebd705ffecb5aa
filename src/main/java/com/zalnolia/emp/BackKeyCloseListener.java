/*
 * Key listener that closes the select keyboard on the Back key.
 */
package com.zalnolia.emp;

import android.view.KeyEvent;
import android.view.View;

import com.zalnolia.emp.gui.atom.keyboard.helper.SelectKeyboardHelper;

/**
 * 返回键隐藏键盘
 */
public class BackKeyCloseListener implements View.OnKeyListener {

    final SelectKeyboardHelper selectKeyboardHelper;

    public BackKeyCloseListener(SelectKeyboardHelper selectKeyboardHelper) {
        this.selectKeyboardHelper = selectKeyboardHelper;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent msg) {
        // onKey fires for both key-down and key-up, so closeKeyBoard runs for each; returning true
        // consumes Back, while every other key returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectKeyboardHelper.closeKeyBoard();
            return true;
        }
        return false;
    }

}
