package com.zalnolia.emp;

import com.zalnolia.emp.js.EMPJs;

/**
 * Keeps a single EMPJs instance, fixed at construction.
 */
public class JsHolderTwo {
	final EMPJs js;

	public JsHolderTwo(EMPJs js) {

		this.js = js;
	}

}
