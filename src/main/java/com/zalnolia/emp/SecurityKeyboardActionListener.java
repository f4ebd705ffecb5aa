/*
 * Maps tag clicks from the security keyboard to helper actions: the hide button sends a cancel,
 * either OK key sends a confirm, and any other tag is ignored.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.keyboard.SecurityKeyboard;
import com.zalnolia.emp.gui.atom.keyboard.helper.SecurityKeyboardHelper;

/**
 * 密码键盘回调
 */
public class SecurityKeyboardActionListener implements SecurityKeyboard.TagListener {

    final SecurityKeyboardHelper securityKeyboardHelper;

    public SecurityKeyboardActionListener(SecurityKeyboardHelper securityKeyboardHelper) {
        this.securityKeyboardHelper = securityKeyboardHelper;
    }

    @Override
    public void onTagClicked(String keyCode) {
        // equals is called on keyCode, so a null tag throws; the helper gets the action strings
        // exactly as written here.
        if (keyCode.equals("hideButton")) {
            securityKeyboardHelper.onKeyDown("cancle");
        } else if (keyCode.equals("numberKeyboardOK")
                || keyCode.equals("strKeyboardOK")) {
            securityKeyboardHelper.onKeyDown("confirm");
        }
    }
}
