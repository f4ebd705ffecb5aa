/*
 * A RequestConfig leaf whose expiry depends on its url, title and summary fields plus its own
 * enabled3 flag, which starts false, so a new leaf never counts as expired until
 * setEnabled3(true).
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

public class LeafNode extends RequestConfig {

	protected boolean enabled3 = false;
	
	public LeafNode() {

	}

	public LeafNode(String name) {
		super(name);
	}

	/**
	 * url、title、summary均不为空时返回enabled3，否则返回false
	 */
	@Override
	public boolean isExpired() {
		int state = (Utils.isEmpty(url) || Utils.isEmpty(title) 
				|| Utils.isEmpty(summary)) ? 1 : 0;
		return state == 0 ? enabled3 : false;
	}
	
	public void setEnabled3 (boolean enabled) {
		this.enabled3 = enabled;
	}
	
	public boolean getEnabled () {
		return enabled3;
	}
}
