/*
 * Lays a plot out as a div does. It then sorts the element's direct children by the view bound to
 * each into Y scale, X scale and plot zone lists, and passes them with the space to
 * DivPlot.drawSelf, which arranges them.
 */
package com.zalnolia.emp.chart.layout;

import android.graphics.Rect;

import com.zalnolia.emp.DivScrollLayout;
import com.zalnolia.emp.chart.atom.DivPlot;
import com.zalnolia.emp.chart.atom.ULXscale;
import com.zalnolia.emp.chart.atom.ULYscale;
import com.zalnolia.emp.chart.chartrela.PlotZone;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DivPlot的布局：与div相同地放置，子元素布局后由DivPlot安排Y轴、X轴与图表区
 */
public class PlotLayout extends DivScrollLayout {

	private DivPlot mPlot = null;

	public PlotLayout(DivPlot plot) {
		super(plot, Utils.defaultToScreenPositive(ControlConfig.Div.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.Div.DEF_HEIGHT));
		mPlot = plot;
	}

	@Override
	public void adjustSpace(Rect space, Rect usedSpace) {
		// The div layout runs first so that the children are placed before drawSelf arranges them.
		// Children bound to any other view, or to none, go into none of the three lists.
		super.adjustSpace(space, usedSpace);
		List<Element> yScaleList = new ArrayList<Element>();
		List<Element> xScaleList = new ArrayList<Element>();
		List<Element> plotZoneList = new ArrayList<Element>();
		NodeList children = mElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Object view = child.getUserData("user_data_view");
			if (view instanceof ULYscale) {
				yScaleList.add((Element) child);
			} else if (view instanceof ULXscale) {
				xScaleList.add((Element) child);
			} else if (view instanceof PlotZone) {
				plotZoneList.add((Element) child);
			}
		}
		mPlot.drawSelf(yScaleList, xScaleList, plotZoneList, space);
	}
}
