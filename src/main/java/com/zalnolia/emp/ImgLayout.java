/*
 * Layout for an img element that starts loading its source after the normal init. A source ending
 * in "gif" goes through getGif, any other through getImage, and an empty source loads nothing.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class ImgLayout extends ComplexLayout {
	final Img img;

	public ImgLayout(Img img, int width, int height) {
		super(width, height);
		this.img = img;
	}
	
	@Override
	public void init(EMPRender render, Element el) {
		super.init(render, el);
		if (!Utils.isEmpty(Img.getSrc(img))) {
			if (Img.getSrc(img).endsWith("gif")) {
				img.getGif(Img.getSrc(img), img.mLayout);
			} else {
				img.getImage(Img.getSrc(img), img.mLayout);
			}
		}
	}
}
