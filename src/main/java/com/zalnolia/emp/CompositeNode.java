/*
 * Holds a map of child nodes and reports itself expired according to whichever child the map's
 * iterator yields first, cast to LeafNode; it also carries its own enabled flag, which starts
 * true.
 */
package com.zalnolia.emp;

import java.util.Map;

public class CompositeNode extends RequestConfig {
	/**
	 * 子节点
	 */
	public Map children;
	
	protected boolean enabled2 = true;

	public CompositeNode() {

	}

	public CompositeNode(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.zalnolia.emp.RequestConfig#isExpired()
	 */
	@Override
	public boolean isExpired() {
		boolean expired = false;
		if (children != null && !children.isEmpty()) {
			// Only the first key is checked; in a map without a fixed order this can be any child,
			// and a null value counts as not expired.
			String key = (String) children.keySet().iterator().next();
			expired = children.get(key) == null ? false
					: ((LeafNode) children.get(key)).isExpired();
		}
		return expired;
	}
	
	
	//enabled2作为CompositeNode的状态
	public void setEnabled2 (boolean enabled) {
		this.enabled2 = enabled;
	}
	
	public boolean getEnabled () {
		return enabled2;
	}
	

}
