/*
 * Turns fetched image bytes into a Bitmap and passes it, with the orientation flag, to
 * setBgDrawable.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.graphics.Bitmap;

import com.zalnolia.emp.tool.BitmapManager;

public abstract class SetBg implements HandleRes {

    public abstract void setBgDrawable(boolean isHorizontal, Bitmap bitmap);

    @Override
    public void handleResOnSuccess(boolean isHorizontal, String url, byte[] data) {
        // The bytes are cached under the URL first, and a bitmap already cached for that URL is
        // reused. Otherwise one is decoded from the data. A failed decode goes to handleResOnFail,
        // which does nothing unless a subclass overrides it.
        BitmapManager.cacheImgData(url, data);
        Bitmap oldBitmap = BitmapManager.getCacheBitmap(url);
        if (oldBitmap != null) {
            setBgDrawable(isHorizontal, oldBitmap);
        } else {
            Bitmap bitmap = BitmapManager.createBitmap(url, data);
            if (bitmap != null)
                setBgDrawable(isHorizontal, bitmap);
            else
                handleResOnFail(isHorizontal);
        }
    }

    @Override
    public void handleResOnFail(boolean isHorizontal) {

    }

}
