package com.zalnolia.emp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.GUIFactory;

/**
 * Passes the home key to the listener: the system closes its dialogs with reason "homekey" when
 * the home key is pressed.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

	final AndroidEMPBuilder builder;
	final GUIFactory.GUIEventListener listener;

	public HomeKeyReceiver(AndroidEMPBuilder builder, GUIFactory.GUIEventListener listener) {
		this.builder = builder;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra(AndroidEMPBuilder.getReasonExtraKey(builder));
		if (AndroidEMPBuilder.getHomeKeyExtra(builder).equals(reason) && listener != null) {
			listener.onClick("home", 0);
		}
	}
}
