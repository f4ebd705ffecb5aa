/*
 * Runnable that resets a RichText's text to the spannable text that RichText.getSpannableText
 * builds for it.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.RichText;

public class RichTextRefresher implements Runnable {
	final RichText richText;

	public RichTextRefresher(RichText aText) {
		this.richText = aText;
	}

	@Override
	public void run() {
		richText.setText(RichText.getSpannableText(richText));
	}
}
