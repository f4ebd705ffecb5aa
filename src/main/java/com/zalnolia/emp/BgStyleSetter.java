/*
 * Callback for a background image load on a style. On failure it stores null under the style key
 * derived from the style name. On success it wraps the bitmap in a drawable, stores it under that
 * key and records the name and value. Either way, when z is false the owning element is refreshed
 * through the GUI factory.
 */
package com.zalnolia.emp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.gui.atom.atomrela.SetBg;

public class BgStyleSetter extends SetBg {

	final BgStyle style;
	final String styleName;
	final String styleValue;
	final Resources resources;

	public BgStyleSetter(BgStyle style, String styleName, String styleValue, Resources resources) {
		this.style = style;
		this.styleName = styleName;
		this.styleValue = styleValue;
		this.resources = resources;
	}

	public void handleResOnFail(boolean z) {
		this.style.baleStyle(this.style.getKey(this.styleName), null);
		if(!z) {
			this.resources.getEMPRender().getGUIFactory().onUpdateElement(BgStyle.getElement(this.style));
		}

	}

	public void setBgDrawable(boolean z, Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		this.style.baleStyle(this.style.getKey(this.styleName), drawable);
		this.style.baleStyle(this.styleName, this.styleValue);
		if(!z) {
			this.resources.getEMPRender().getGUIFactory().onUpdateElement(BgStyle.getElement(this.style));
		}

	}
}
