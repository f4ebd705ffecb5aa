/*
 * Contract for views that take their font sizes from a FontSizeStateList.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.FontSizeStateList;

public interface FontSizeAware {

	void setFontSize(FontSizeStateList list);
	
}
