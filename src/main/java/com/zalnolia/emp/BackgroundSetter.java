/*
 * Adapter for SetBg that wraps the given bitmap in a BitmapDrawable and sets it as the background
 * of the view it holds.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zalnolia.emp.gui.atom.atomrela.SetBg;

public final class BackgroundSetter extends SetBg {

    final View view;

    public BackgroundSetter(View v) {
        view = v;
    }

    @Override
    public void setBgDrawable(boolean a, Bitmap cutBitmap) {
        view.setBackgroundDrawable(new BitmapDrawable(cutBitmap));
    }

}
