package com.zalnolia.emp;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import com.zalnolia.emp.render.EMPRender;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Turns the HTML of rich text into styled text; images and unknown tags go to the callers'
 * getter and handler.
 */
public class HtmlSpanSupport {

	public interface ImageGetter {
		Drawable getDrawable(Attributes attributes);
	}

	public interface TagHandler {
		void handleTag(boolean opening, String tag, Editable output, XMLReader reader);
	}

	public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
		return new HtmlTextParser(source, imageGetter, tagHandler, new Parser()).parseHtml();
	}

	/** Links with onclick run their script in this render. */
	public static void bindRender(EMPRender render) {
		HtmlTextParser.setRenderer(render);
	}
}
