package com.zalnolia.emp;

import com.zalnolia.emp.js.EMPJs;

/**
 * Stores an EMPJs given at construction in a final field.
 */
public class JsHolderFour {
	final EMPJs js;

	public JsHolderFour(EMPJs js) {

		this.js = js;
	}

}
