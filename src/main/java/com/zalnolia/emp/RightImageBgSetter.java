/*
 * Loads the right compound image of a TextView, mirroring the left-image setter. On success the
 * data is cached and decoded, the element is recomposed when the data was not from cache, and
 * setBgDrawable scales and rounds the bitmap, may redraw it at the given position values, sizes it
 * with computeSizeOf and pads it for the border. When it is at least the CSS screen width it keeps
 * the rightmost part, rounds only radii [1] and [2], and sets the result with the existing left
 * drawable.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;
import com.zalnolia.emp.gui.atom.property.PropertyImg;
import com.zalnolia.emp.tool.BitmapManager;

public class RightImageBgSetter extends SetBg {

    final PropertyImg img;
    /**
     * Height in pixels that the image is scaled and laid out to; width is the width of the right
     * rect.
     */
    final int targetHeight;
    final int width;
    final TextView view;

    public RightImageBgSetter(PropertyImg img, int targetHeight, int width, TextView view) {
        this.img = img;
        this.targetHeight = targetHeight;
        this.width = width;
        this.view = view;
    }

    /**
     * The cached bitmap is tried first and createBitmap is the fallback; if both give null,
     * handleResOnFail runs instead.
     */
    @Override
    public void handleResOnSuccess(boolean useCache, String url, byte[] data) {
        Bitmap bitmap = null;
        BitmapManager.cacheImgData(url, data);
        bitmap = BitmapManager.getCacheBitmap(url);
        if (bitmap != null) {
            // ReComposeElement runs only for fresh data (useCache false), before the drawable is
            // set.
            if (!useCache) {
                img.ReComposeElement();
            }
            setBgDrawable(useCache, bitmap);
        } else {
            bitmap = BitmapManager.createBitmap(url, data);
            if (bitmap != null) {
                if (!useCache) {
                    img.ReComposeElement();
                }
                setBgDrawable(useCache, bitmap);
            } else {
                handleResOnFail(useCache);
            }
        }
    }

    @Override
    public void setBgDrawable(boolean useCache, Bitmap bitmap) {
        // The width keeps the aspect ratio in integer math: a 300x150 bitmap with targetHeight 60
        // gives 60*300/150 = 120.
        Bitmap borderBitmap = BitmapManager.getRoundBitmap(
                PropertyImg.getRightImgPath(img), bitmap,
                targetHeight
                        * bitmap.getWidth() / bitmap.getHeight(), targetHeight,
                PropertyImg.getBorderRadius2(img));
        PropertyImg.setRightDrawable(img, new BitmapDrawable(borderBitmap));// 圆角边框背景图片
        Rect rect = null;
        // With position values the raw bitmap is drawn into a canvas pos[0]+pos[3]+pos[1] wide and
        // targetHeight high, at (pos[0], pos[2]) to (pos[0]+pos[3], pos[2]+pos[4]). Example
        // {8,4,0,50,20}: canvas 62 wide, image at (8,0)-(58,20). That canvas replaces the rounded
        // drawable.
        if (PropertyImg.getRightImgPos(img) != null) {
            Bitmap backgroundBitmap = BitmapManager.PutImgToCanvas(bitmap,
                    PropertyImg.getRightImgPos(img)[0] + PropertyImg
                            .getRightImgPos(img)[3] + PropertyImg
                            .getRightImgPos(img)[1], targetHeight, new Rect(
                            PropertyImg.getRightImgPos(img)[0], PropertyImg
                            .getRightImgPos(img)[2],
                            PropertyImg.getRightImgPos(img)[0] + PropertyImg
                                    .getRightImgPos(img)[3],
                            PropertyImg.getRightImgPos(img)[2] + PropertyImg
                                    .getRightImgPos(img)[4]));
            PropertyImg.setRightDrawable(img, new BitmapDrawable(backgroundBitmap));
            rect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap
                    .getHeight());
            PropertyImg.setRightRect(img, new Rect(0, 0, width,
                    targetHeight));
        } else {
            // Without position values the rounded drawable stays, and the raw bitmap's size is the
            // source rect.
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            PropertyImg.setRightRect(img, new Rect(0, 0, width,
                    targetHeight));
        }
        // computeSizeOf fits the source rect into (0,0,width,targetHeight); later steps read the
        // result through getRightDrawableRect2.
        PropertyImg.setRightDrawableRect(img, PropertyImg.computeSizeOf(img,
                PropertyImg.getRightRect(img), rect, PropertyImg.getRightImgPath(img)));
        Bitmap backgroundBitmap = ((BitmapDrawable) PropertyImg
                .getRightDrawable(img)).getBitmap();
        // Unlike the left image, the redraw starts at x = 0 and ends borderWidths[2] before the
        // computed width.
        Bitmap borderBitmap2 = BitmapManager.PutImgToCanvas(backgroundBitmap, PropertyImg
                        .getRightDrawableRect2(img).width(),
                PropertyImg.getRightDrawableRect2(img).height(),
                new Rect(0, 0, PropertyImg.getRightDrawableRect2(img)
                        .width()
                        - PropertyImg.getBgStyle(img).getBorderWidths()[2], PropertyImg
                        .getRightDrawableRect2(img).height()));
        PropertyImg.setRightDrawable(img, new BitmapDrawable(borderBitmap2));
        ComplexLayout css = (ComplexLayout) PropertyImg.getElement(img).getUserData(
                "user_data_style");
        // The drawable is kept whole when the style sets no width or it is narrower than the CSS
        // screen width; otherwise the else branch crops it.
        if (!css.checkInRepository("width")
                || PropertyImg.getRightDrawableRect2(img).width() < css.getCssScreenWidth()) {
            PropertyImg.getRightDrawable(img).setBounds(
                    PropertyImg.getRightDrawableRect2(img));
        } else {
            // Radii [0] and [3] are zeroed while [1] and [2] are kept from the style.
            PropertyImg.setBorderRadius2(img, new int[]{
                    0, PropertyImg.getBgStyle(img).getBorderRadius()[1],
                    PropertyImg.getBgStyle(img).getBorderRadius()[2], 0});
            // Cropping starts at rect width minus screen width, so the rightmost part is kept: a
            // width of 400 with a screen width of 320 starts at x = 80 and keeps columns 80 to
            // 399.
            Bitmap cutBitmap = Bitmap.createBitmap(backgroundBitmap,
                    (PropertyImg.getRightDrawableRect2(img).width() - css
                            .getCssScreenWidth()),
                    0,
                    css.getCssScreenWidth(),
                    PropertyImg.getRightDrawableRect2(img)
                            .height());
            cutBitmap = BitmapManager.toRoundBitmap(cutBitmap, cutBitmap.getWidth(), cutBitmap.getHeight(), PropertyImg.getBorderRadius2(img));
            // The crop is padded by borderWidths[0] on the left and borderWidths[2] on the right.
            Bitmap borderBitmap3 = BitmapManager.PutImgToCanvas(cutBitmap, cutBitmap
                            .getWidth(), PropertyImg
                            .getRightDrawableRect2(img).height(),
                    new Rect(PropertyImg.getBgStyle(img).getBorderWidths()[0], 0,
                            cutBitmap.getWidth() - PropertyImg.getBgStyle(img).getBorderWidths()[2],
                            PropertyImg.getRightDrawableRect2(img).height()));
            PropertyImg.setRightDrawable(img, new BitmapDrawable(borderBitmap3));
            // The bounds use the cropped bitmap's width, not the computed rect.
            PropertyImg.getRightDrawable(img)
                    .setBounds(0, 0, borderBitmap3.getWidth(),
                            PropertyImg.getRightDrawableRect2(img).height());
        }
        // The left drawable is passed back unchanged so setting the right image keeps it.
        CompoundDrawableHelper.setCompoundDrawables(view, PropertyImg.getLeftDrawable(img),
                null, PropertyImg.getRightDrawable(img), null);
    }
}
