/*
 * Load callback for RichTextImageGetter. It wraps the bitmap in a BitmapDrawable, stores it in the
 * getter's image field, and sets the drawable's bounds from its intrinsic size or from the tag's
 * attributes.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.gui.atom.atomrela.SetBg;
import com.zalnolia.emp.tool.Utils;

class RichTextImageSizer extends SetBg
{
  final RichTextImageGetter getter;

  final String widthAttr;

  final String heightAttr;

  RichTextImageSizer(RichTextImageGetter aGetter, String webW, String webH)
  {
    this.getter = aGetter;
    this.widthAttr = webW;
    this.heightAttr = webH;
  }

  @Override
  public void setBgDrawable(boolean loadFromWeb, Bitmap bitmap) {
    this.getter.image = new BitmapDrawable(bitmap);
    if (this.getter.image != null) {
      // Each dimension defaults to the intrinsic size passed through screenToOptimal. A non-empty
      // width or height attribute replaces only its own dimension: for example, width "50" with no
      // height keeps the intrinsic height.
      int mWidth = Utils.screenToOptimal(this.getter.image.getIntrinsicWidth());
      int mHeight = Utils.screenToOptimal(this.getter.image.getIntrinsicHeight());
      if (!Utils.isEmpty(this.widthAttr)) {
        mWidth = Utils.defaultToScreen(Utils.getNumberFromValue(this.widthAttr));
      }

      if (!Utils.isEmpty(this.heightAttr)) {
        mHeight = Utils.defaultToScreen(Utils.getNumberFromValue(this.heightAttr));
      }

      // Bounds start at the origin, so the drawable spans exactly mWidth by mHeight.
      this.getter.image.setBounds(0, 0, mWidth, mHeight);
    }
  }
}
