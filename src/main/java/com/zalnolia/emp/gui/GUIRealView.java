package com.zalnolia.emp.gui;

import android.content.Context;

/**
 * A widget that builds its real Android content once its style and listeners are applied.
 */
public interface GUIRealView {

	public void initRealView(Context context);
}
