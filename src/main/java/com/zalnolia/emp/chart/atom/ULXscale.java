/*
 * Draws the chart's x-axis labels, one equal-width cell per li, and lets a tap select a cell in
 * the attached PlotZone. drawElement gathers labels and paint style through ULYscale's shared
 * helpers and requests a redraw. onDraw shades the selected cell and centres each label. Without
 * setPlotZone, touches fall through to Div.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.chart.chartrela.PlotElement;
import com.zalnolia.emp.chart.chartrela.PlotZone;
import com.zalnolia.emp.chart.layout.PlotEmptyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 图表的X轴刻度：每个li占等宽的一格，文字居中。
 * 有图表区时(选值策略)，点击刻度选中该格的值，选中格画出色块
 */
public class ULXscale extends Div implements PlotElement {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> mLabels = new ArrayList<String>();
	private PlotZone mPlotZone = null;

	public ULXscale(Context context) {
		super(context);
	}

	public void setPlotZone(PlotZone plotZone) {
		mPlotZone = plotZone;
	}

	/**
	 * 刻度的格数
	 */
	public int getCount() {
		return mLabels.size();
	}

	@Override
	public void adjustSize(Rect selfRect) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(selfRect.width(), selfRect.height(), selfRect.left, selfRect.top));
	}

	@Override
	public void drawElement(Rect selfRect, List<Element> elementList) {
		mLabels = ULYscale.getLabels(elementList);
		ULYscale.setLabelPaint(mPaint, mElement);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Math.max avoids dividing by zero when there are no labels; for example, a width of 300
		// with 4 labels gives 75-pixel cells.
		float block = (float) getWidth() / Math.max(mLabels.size(), 1);
		if (mPlotZone != null && mPlotZone.getSelected() >= 0) {
			int color = mPaint.getColor();
			// Lowers opacity to 0x33 of 0xff, about 20%, while keeping the RGB; the saved colour
			// restores full alpha for the text.
			mPaint.setAlpha(0x33);
			canvas.drawRect(block * mPlotZone.getSelected(), 0, block * (mPlotZone.getSelected() + 1), getHeight(), mPaint);
			mPaint.setColor(color);
		}
		// 文字在轴下留出5的间距
		float baseline = Utils.defaultToScreen(5) - mPaint.getFontMetrics().ascent;
		for (int i = 0; i < mLabels.size(); i++) {
			String label = mLabels.get(i);
			canvas.drawText(label, block * i + (block - mPaint.measureText(label)) / 2, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPlotZone == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The cell index is x times the label count divided by the width; for example, x 160
			// with 4 labels and width 300 gives cell 2.
			mPlotZone.select((int) (event.getX() * mLabels.size() / getWidth()));
		}
		return true;
	}

	@Override
	public Layout onBuildLayout() {
		return new PlotEmptyLayout();
	}
}
