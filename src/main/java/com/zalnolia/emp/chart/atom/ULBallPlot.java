/*
 * Lays out its children in a ScrollLayout of wrap-content width and a row height of 30 default
 * units, with padding and spacing read from EMPConfig. adjustSize and drawElement have empty
 * bodies, so calls through the PlotElement interface change nothing here.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Rect;

import com.zalnolia.emp.chart.chartrela.PlotElement;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.ScrollLayout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

import org.w3c.dom.Element;

public class ULBallPlot extends Div implements PlotElement{

	/**
	 * 包容绘图组件
	 * @param context	上下文对象
	 */
	public ULBallPlot(Context context) {
		super(context);
	}

	@Override
	public void adjustSize(Rect selfRect) {
		
	}

	@Override
	public void drawElement(Rect selfRect, List<Element> elementList) {
		
	}

	@Override
	public Layout onBuildLayout() {
		EMPConfig oConfig = EMPConfig.newInstance();
		// 30 default units are scaled for the screen by Utils.defaultToScreen.
		int nLineHeight = Utils.defaultToScreen(30);
		ComplexLayout uCLayout = new ScrollLayout(
				-2, nLineHeight);	// -2 即 WRAP_CONTENT
		// Left and right padding take the horizontal margin, and top and bottom take the vertical
		// one, each passed as a string.
		uCLayout.setStyleByName("padding-left", String.valueOf(oConfig.getHorizontalMarginOfD()));
		uCLayout.setStyleByName("padding-top", String.valueOf(oConfig.getVerticalMarginOfD()));
		uCLayout.setStyleByName("padding-right", String.valueOf(oConfig.getHorizontalMarginOfD()));
		uCLayout.setStyleByName("padding-bottom", String.valueOf(oConfig.getVerticalMarginOfD()));
		// line-spacing takes the vertical gap and row-spacing the horizontal gap.
		uCLayout.setStyleByName("line-spacing", String.valueOf(oConfig.getVerticalGapOfD()));
		uCLayout.setStyleByName("row-spacing", String.valueOf(oConfig.getHorizontalGapOfD()));
		return uCLayout;
	}
	
}
