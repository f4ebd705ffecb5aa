/*
 * Draws the chart's y-axis labels right-aligned, each at the height its value takes between the
 * smallest and largest label. drawElement parses every label to find that range and styles the
 * paint. onDraw positions each label through ratioOf. getLabels and setLabelPaint are shared with
 * ULXscale.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.chart.chartrela.PlotElement;
import com.zalnolia.emp.chart.layout.PlotEmptyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 图表的Y轴刻度：li的文字是刻度值，按数值从下到上排列，文字的上沿对齐刻度所在的高度
 */
public class ULYscale extends Div implements PlotElement {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> mLabels = new ArrayList<String>();
	private float mMin = 0;
	private float mMax = 0;

	public ULYscale(Context context) {
		super(context);
	}

	/**
	 * 数值在刻度范围中的比例，最小刻度为0，最大刻度为1
	 */
	public float ratioOf(float value) {
		// Equal bounds, such as one label or none, map every value to 0, the bottom. Over a range
		// of 0 to 200, the value 50 gives 0.25.
		return mMax == mMin ? 0 : (value - mMin) / (mMax - mMin);
	}

	@Override
	public void adjustSize(Rect selfRect) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(selfRect.width(), selfRect.height(), selfRect.left, selfRect.top));
	}

	@Override
	public void drawElement(Rect selfRect, List<Element> elementList) {
		mLabels = getLabels(elementList);
		setLabelPaint(mPaint, mElement);
		for (int i = 0; i < mLabels.size(); i++) {
			// Every label must parse as a float after trimming, or parseFloat throws. Index 0
			// seeds both bounds, so values from a previous call are dropped.
			float value = Float.parseFloat(mLabels.get(i).trim());
			mMin = i == 0 ? value : Math.min(mMin, value);
			mMax = i == 0 ? value : Math.max(mMax, value);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// 区域比图表区高一个文字高，最小刻度的文字在图表区下沿之下
		float plotHeight = getHeight() - (float) Math.ceil(fm.descent - fm.ascent);
		for (int i = 0; i < mLabels.size(); i++) {
			String label = mLabels.get(i);
			// Ratio 1 puts the text top at 0 and ratio 0 at plotHeight. For example, height 220
			// with text height 20 gives a plot of 200, and ratio 0.25 gives top 150.
			float top = plotHeight * (1 - ratioOf(Float.parseFloat(label.trim())));
			// Subtracting the negative ascent turns the top into the baseline; the x value
			// right-aligns the text.
			canvas.drawText(label, getWidth() - mPaint.measureText(label), top - fm.ascent, mPaint);
		}
	}

	@Override
	public Layout onBuildLayout() {
		return new PlotEmptyLayout();
	}

	/**
	 * 刻度元素集合中所有li的文字
	 */
	static List<String> getLabels(List<Element> elementList) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < elementList.size(); i++) {
			// Finds li at any depth under each element, in document order.
			NodeList liNode = elementList.get(i).getElementsByTagName("li");
			for (int j = 0; j < liNode.getLength(); j++) {
				labels.add(liNode.item(j).getTextContent());
			}
		}
		return labels;
	}

	/**
	 * 与DivPlot测量刻度时相同的字号，颜色取color，未设时为黑色
	 */
	static void setLabelPaint(Paint paint, Element element) {
		// The element must carry its Layout under "user_data_style"; a missing one fails at
		// getStyleByName.
		Layout layout = (Layout) element.getUserData("user_data_style");
		paint.setTextSize(Utils.defaultToScreen(Utils.getNumberFromValue(layout.getStyleByName("font-size"))));
		String color = layout.getStyleByName("color");
		paint.setColor(color == null ? Color.BLACK : Utils.getColorFromStr(color));
	}
}
