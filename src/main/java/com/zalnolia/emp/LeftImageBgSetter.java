/*
 * Loads the left compound image of a TextView. On success the data is cached and decoded into a
 * bitmap, the element is recomposed when the data was not from cache, and setBgDrawable turns the
 * bitmap into the left drawable: it scales it to targetHeight and rounds it, may redraw it at the
 * given position values, sizes it with computeSizeOf, pads it by the border widths and, when it is
 * at least the CSS screen width, crops and re-rounds it. The result is set with the existing right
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

public class LeftImageBgSetter extends SetBg {

    final PropertyImg img;
    /**
     * Height in pixels that the image is scaled and laid out to; width is the width of the left
     * rect.
     */
    final int targetHeight;
    final int width;
    final TextView view;

    public LeftImageBgSetter(PropertyImg img, int targetHeight, int width, TextView view) {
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
        BitmapManager.cacheImgData(url, data);
        Bitmap bitmap = BitmapManager.getCacheBitmap(url);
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

    /**
     * 设置背景图
     *
     * @param bitmap
     */
    @Override
    public void setBgDrawable(boolean useCache, Bitmap bitmap) {

        // The width keeps the aspect ratio in integer math: a 200x100 bitmap with targetHeight 50
        // gives 50*200/100 = 100. Multiplying first truncates only once.
        Bitmap borderBitmap = BitmapManager.getRoundBitmap(
                PropertyImg.getLeftImgPath(img), bitmap,
                targetHeight
                        * bitmap.getWidth() / bitmap.getHeight(), targetHeight,
                PropertyImg.getBorderRadius2(img));
        PropertyImg.setLeftDrawable(img, new BitmapDrawable(borderBitmap));// 圆角边框背景图片
        Rect rect = null;
        // With position values the raw bitmap, not the rounded one, is drawn into a canvas
        // pos[0]+pos[1]+pos[3] wide and targetHeight high, at (pos[0], pos[2]) to (pos[0]+pos[3],
        // pos[2]+pos[4]). Example {10,5,2,40,30}: canvas 55 wide, image at (10,2)-(50,32). That
        // canvas replaces the rounded drawable.
        if (PropertyImg.getLeftImgPos(img) != null) {
            Bitmap backgroundBitmap = BitmapManager.PutImgToCanvas(bitmap,
                    PropertyImg.getLeftImgPos(img)[0] + PropertyImg.getLeftImgPos(img)[1]
                            + PropertyImg.getLeftImgPos(img)[3], targetHeight, new Rect(
                            PropertyImg.getLeftImgPos(img)[0], PropertyImg.getLeftImgPos(img)[2],
                            PropertyImg.getLeftImgPos(img)[0] + PropertyImg.getLeftImgPos(img)[3], PropertyImg
                            .getLeftImgPos(img)[2] + PropertyImg.getLeftImgPos(img)[4]));
            PropertyImg.setLeftDrawable(img, new BitmapDrawable(backgroundBitmap));
            rect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap
                    .getHeight());
            PropertyImg.setLeftRect(img, new Rect(0, 0, width,
                    targetHeight));

        } else {
            // Without position values the rounded drawable is kept, and the raw bitmap's size is
            // the source rect.
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            PropertyImg.setLeftRect(img, new Rect(0, 0, width,
                    targetHeight));
        }
        // computeSizeOf fits the source rect into (0,0,width,targetHeight); the steps below read
        // the result through getLeftDrawableRect2.
        PropertyImg.setLeftDrawableRect(img, PropertyImg.computeSizeOf(img,
                PropertyImg.getLeftRect(img), rect, PropertyImg.getLeftImgPath(img)));
        /** 拿到背景图片 */
        Bitmap backgroundBitmap = ((BitmapDrawable) PropertyImg
                .getLeftDrawable(img)).getBitmap();
        // Redraws the current drawable at the computed size, starting borderWidths[0] in from the
        // left edge.
        Bitmap borderBitmap2 = BitmapManager.PutImgToCanvas(backgroundBitmap, PropertyImg
                        .getLeftDrawableRect2(img).width(),
                PropertyImg.getLeftDrawableRect2(img).height(),
                new Rect(PropertyImg.getBgStyle(img).getBorderWidths()[0], 0,
                        PropertyImg.getLeftDrawableRect2(img).width(),
                        PropertyImg.getLeftDrawableRect2(img).height()));
        PropertyImg.setLeftDrawable(img, new BitmapDrawable(borderBitmap2));

        ComplexLayout css = (ComplexLayout) PropertyImg.getElement(img).getUserData(
                "user_data_style");
        // The drawable is kept whole when the style sets no width or it is narrower than the CSS
        // screen width. Example: at 400 wide with a screen width of 320 and a width set, the else
        // branch crops it.
        if (!css.checkInRepository("width")
                || PropertyImg.getLeftDrawableRect2(img).width() < css.getCssScreenWidth()) {
            PropertyImg.getLeftDrawable(img).setBounds(
                    PropertyImg.getLeftDrawableRect2(img));
        } else {
            // Radii [1] and [2] are zeroed and [0], [3] kept from the style before the cropped
            // bitmap is rounded.
            PropertyImg.setBorderRadius2(img, new int[]{
                    PropertyImg.getBgStyle(img).getBorderRadius()[0], 0, 0,
                    PropertyImg.getBgStyle(img).getBorderRadius()[3]});
            // Cropping from x = 0 keeps the leftmost getCssScreenWidth pixels.
            Bitmap cutBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, css.getCssScreenWidth(),
                    PropertyImg.getLeftDrawableRect2(img).height());
            cutBitmap = BitmapManager.toRoundBitmap(cutBitmap, cutBitmap.getWidth(), cutBitmap.getHeight(), PropertyImg.getBorderRadius2(img));
            // The crop is padded by borderWidths[0] on the left and borderWidths[2] on the right.
            Bitmap borderBitmap3 = BitmapManager.PutImgToCanvas(cutBitmap, cutBitmap
                            .getWidth(), PropertyImg.getLeftDrawableRect2(img).height(),
                    new Rect(PropertyImg.getBgStyle(img).getBorderWidths()[0], 0,
                            cutBitmap.getWidth() - PropertyImg.getBgStyle(img).getBorderWidths()[2], PropertyImg
                            .getLeftDrawableRect2(img).height()));
            PropertyImg.setLeftDrawable(img, new BitmapDrawable(borderBitmap3));
            // The bounds use the width of the final cropped bitmap, not the computed rect.
            PropertyImg.getLeftDrawable(img).setBounds(0, 0,
                    borderBitmap3.getWidth(),
                    PropertyImg.getLeftDrawableRect2(img).height());
        }
        // The right drawable is passed back unchanged so setting the left image keeps it.
        CompoundDrawableHelper.setCompoundDrawables(view, PropertyImg.getLeftDrawable(img), null,
                PropertyImg.getRightDrawable(img), null);
    }
}
