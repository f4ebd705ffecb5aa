package com.zalnolia.emp;

import com.zalnolia.emp.js.EMPJs;

/**
 * Holds one EMPJs reference in a final, package-visible field.
 */
public class JsHolderOne {

	final EMPJs js;

	public JsHolderOne(EMPJs js) {

		this.js = js;
	}

}
