/*
 * A LeafNode that can also carry a name, set apart from its value.
 */
package com.zalnolia.emp;

public class NamedSpec extends LeafNode{
	
	private String name;
	
	public NamedSpec(){
		super();
	}
	
	public NamedSpec(String value) {
		super(value);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
