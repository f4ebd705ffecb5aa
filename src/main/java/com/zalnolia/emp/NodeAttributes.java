/*
 * Plain holder for one tree node's key, value, label, type and order, defaulting to type leaf and
 * order 0.
 */
package com.zalnolia.emp;

/**
 *
 * 自定义树节点
 */
public class NodeAttributes {
	/**
	 * 节点名称
	 */
	public String key = "";

	/**
	 * 节点值
	 */
	public String value = "";

	/**
	 * 节点类型
	 */
	public String nodeType = "leaf";

	public String label = "";

	/**
	 * 节点序号
	 */
	public String order = "0";

}
