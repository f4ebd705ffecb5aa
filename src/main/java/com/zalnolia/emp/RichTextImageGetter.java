/*
 * Supplies drawables for img tags in rich text. It reads src, width and height from the tag's
 * attributes and requests the image from AndroidResources with a RichTextImageSizer. It returns
 * whatever drawable that callback has stored in image by the time the request call returns.
 */
package com.zalnolia.emp;

import android.graphics.drawable.Drawable;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.gui.atom.RichText;

import org.xml.sax.Attributes;

public class RichTextImageGetter
  implements HtmlSpanSupport.ImageGetter
{
  Drawable image;
  final RichText richText;

  public RichTextImageGetter(RichText aText)
  {
    this.richText = aText;
    this.image = null;
  }

  @Override
  public Drawable getDrawable(Attributes attributes) {
    String src = attributes.getValue("", "src");
    String width = attributes.getValue("", "width");
    String height = attributes.getValue("", "height");
    // Cleared first, so that a load which fails or has not finished yet returns null rather than
    // the previous tag's image.
    this.image = null;
    AndroidResources resources = AndroidResources.getInstance();
    resources.getStyleImage(src, new RichTextImageSizer(this, width, height));
    return this.image;
  }
}
