/*
 * Tag handler for del and ins. On an opening tag it records where the tag's text starts. On the
 * closing tag it replaces that text with a copy that carries a strikethrough for del or an
 * underline for ins.
 */
package com.zalnolia.emp;

import android.text.Editable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.zalnolia.emp.gui.atom.RichText;

import org.xml.sax.XMLReader;

public class RichTextStrikeTagHandler implements HtmlSpanSupport.TagHandler {
	private String tagText;
	private SpannableString spanStr;
	private int index1;
	private int index2;
	final RichText richText;

	public RichTextStrikeTagHandler(RichText aText) {
		this.richText = aText;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
		if (opening) {
			if (tag.equals("del") || tag.equals("ins")) {
				// Only one start index is kept, so an inner del or ins overwrites the start
				// recorded for an outer one.
				this.index1 = output.length();
			}
		} else if (tag.equals("del") || tag.equals("ins")) {
			this.index2 = output.length();
			// For example, output "ab" followed by "cd" inside del gives start 2 and end 4, and
			// "cd" is replaced by a struck-through "cd".
			this.tagText = output.subSequence(this.index1, this.index2).toString();
			this.spanStr = new SpannableString(this.tagText);
			if (tag.equals("del")) {
				this.spanStr.setSpan(new StrikethroughSpan(), 0, this.tagText.length(), 33);
			} else if (tag.equals("ins")) {
				this.spanStr.setSpan(new UnderlineSpan(), 0, this.tagText.length(), 33);
			}

			output.replace(this.index1, this.index2, this.spanStr);
		}
	}

}
