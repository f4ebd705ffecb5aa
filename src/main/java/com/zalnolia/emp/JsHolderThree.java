package com.zalnolia.emp;

import com.zalnolia.emp.js.EMPJs;

/**
 * Wraps one EMPJs reference that is set once and never replaced.
 */
public class JsHolderThree {
	final EMPJs js;

	public JsHolderThree(EMPJs js) {

		this.js = js;
	}

}
