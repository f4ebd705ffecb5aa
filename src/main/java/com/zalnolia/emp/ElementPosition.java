/*
 * Tree position built from a parent chain and an index; toString joins the indices from the root
 * down with underscores, so index 3 under 2 prints 2_3.
 */
package com.zalnolia.emp;

public class ElementPosition {

	private ElementPosition parent;
	private int index;

	public ElementPosition(ElementPosition parent, int index) {
		this.parent = parent;
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String toString() {
		return this.parent != null?this.parent.toString() + "_" + String.valueOf(this.index):String.valueOf(this.index);
	}
}
