/*
 * Shows a non-cancelable alert built from a varargs array: element 0 is the message and elements 1
 * to 3 label the positive, neutral and negative buttons. Each button gets an AsyncButtonListener
 * with a fixed index; its final onClick passes the stored listener and index to onDialogButton,
 * which starts a DialogDismissThread to run the listener and dismiss the dialog.
 */
package com.zalnolia.emp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.tool.EMPTips;

/**
 * 用于显示 AlertDialog
 */
public class DialogHelper {

    /**
     * 显示一个 AlertDialog
     * @param context       用于依附
     * @param eventListener 回调监听函数
     */
    public static void showAlert(Activity context, final GUIFactory.GUIEventListener eventListener, String... message) {
        // An empty array returns here and no dialog is built.
        int messageLength = message.length;
        if (messageLength <= 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(EMPTips.getDialogTitleTip());
        builder.setMessage(message[0]);
        // Examples: {"Msg"} gives one default-labelled OK button; {"Msg","Yes","Later"} adds a
        // neutral button; four or more elements add a negative button, and elements past index 3
        // are ignored.
        builder.setPositiveButton(messageLength >= 2 ? message[1] : EMPTips.getDialogButtonOK(),
                new AsyncButtonListener(1, eventListener));
        if (messageLength > 2) {
            builder.setNeutralButton(message[2],
                    new AsyncButtonListener(2, eventListener));
            if (messageLength > 3) {
                builder.setNegativeButton(message[3],
                        new AsyncButtonListener(3, eventListener));
            }
        }
        if (!context.isFinishing()) {
            // activity 已结束时不弹出 alert
            builder.show();
        }
    }

    /**
     * Runs the click on a new thread instead of on the thread that delivered it.
     */
    static class AsyncButtonListener extends ButtonClickListener {
        public AsyncButtonListener(int buttonIndex, GUIFactory.GUIEventListener listener) {
            super(buttonIndex, listener);
        }

        @Override
        public void onDialogButton(DialogInterface dialogInterface, int which, GUIFactory.GUIEventListener listener, int buttonIndex) {
            // buttonIndex (1, 2 or 3) is passed on as which, so listeners see the dialog's button
            // order, not Android's constants.
            new DialogDismissThread(this, listener, dialogInterface,
                    buttonIndex).start();
        }
    }


    /**
     * Keeps a listener and a button index per button; onClick is final so subclasses only decide
     * how onDialogButton dispatches.
     */
    static abstract class ButtonClickListener implements DialogInterface.OnClickListener {

        private GUIFactory.GUIEventListener emp_lua_ec;
        /**
         * The constructors in this class set 1 for positive, 2 for neutral and 3 for negative.
         */
        private int buttonIndex = 0;

        public ButtonClickListener(int buttonIndex, GUIFactory.GUIEventListener listener) {
            this.buttonIndex = buttonIndex;
            this.emp_lua_ec = listener;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            onDialogButton(dialogInterface, which, emp_lua_ec, buttonIndex);
        }

        public abstract void onDialogButton(DialogInterface dialogInterface, int which, GUIFactory.GUIEventListener listener,
                                            int buttonIndex);
    }
}
