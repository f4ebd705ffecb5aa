package com.zalnolia.emp.chart.chartrela;

import android.graphics.Rect;

import java.util.List;

import org.w3c.dom.Element;

/**
 * 图表中由DivPlot安排区域的组件
 */
public interface PlotElement {

	/**
	 * 按给定的区域(相对于DivPlot)放置自身
	 */
	public void adjustSize(Rect selfRect);

	/**
	 * 在给定的区域内绘制元素集合
	 */
	public void drawElement(Rect selfRect, List<Element> elementList);
}
