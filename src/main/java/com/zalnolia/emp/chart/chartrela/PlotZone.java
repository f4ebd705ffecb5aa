/*
 * Draws a bar chart area. drawElement collects the li elements under the given elements and gives
 * each li a bar rectangle from the X scale's cell count and the Y scale's ratio, then keeps the
 * bars for onDraw. A tap released over a cell selects that cell's li through select, which clicks
 * the li and redraws this zone and the X scale. setXScale must be called before drawElement,
 * touches or select, and setYScale before drawElement, since these read the scales without null
 * checks.
 */
package com.zalnolia.emp.chart.chartrela;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.chart.atom.Li;
import com.zalnolia.emp.chart.atom.ULXscale;
import com.zalnolia.emp.chart.atom.ULYscale;
import com.zalnolia.emp.chart.layout.PlotEmptyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 图表区：第i个li是X轴第i格中的柱，高按value在Y轴刻度中的比例。
 * 柱的颜色取background-color，滤镜取filter(progid)。点击某格选中该格的li并触发其onclick
 */
public class PlotZone extends Div implements PlotElement {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ULYscale mYScale = null;
	private ULXscale mXScale = null;
	private List<Li> mItems = new ArrayList<Li>();
	private int mSelected = -1;		//选中的li的下标

	public PlotZone(Context context) {
		super(context);
	}

	public void setYScale(ULYscale yScale) {
		mYScale = yScale;
	}

	public void setXScale(ULXscale xScale) {
		mXScale = xScale;
	}

	public int getSelected() {
		return mSelected;
	}

	/**
	 * 选中第index个li：选中项变化时触发该li的点击，并重绘本区与X轴
	 */
	public void select(int index) {
		if (index < 0 || index >= mItems.size() || index == mSelected) {
			return;
		}
		// mSelected is set before performClick, so an onclick handler that calls getSelected
		// already sees the new index.
		mSelected = index;
		mItems.get(index).performClick();
		invalidate();
		mXScale.invalidate();
	}

	@Override
	public void adjustSize(Rect selfRect) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(selfRect.width(), selfRect.height(), selfRect.left, selfRect.top));
	}

	@Override
	public void drawElement(Rect selfRect, List<Element> elementList) {
		List<Li> items = new ArrayList<Li>();
		// The max keeps an X scale with no cells from dividing by zero, which leaves one cell as
		// wide as the zone. For example, width 300 with 5 cells gives 60.
		int block = selfRect.width() / Math.max(mXScale.getCount(), 1);
		for (int i = 0; i < elementList.size(); i++) {
			NodeList liNode = elementList.get(i).getElementsByTagName("li");
			for (int j = 0; j < liNode.getLength(); j++) {
				Element element = (Element) liNode.item(j);
				Layout layout = (Layout) element.getUserData("user_data_style");
				Li li = (Li) element.getUserData("user_data_view");
				// 柱宽为格宽的一半，居中
				li.setLiX(block * items.size() + block / 4);
				li.setLiWidth(block / 2);
				// items.size() numbers the li elements across all given elements in turn. With
				// cells 60 wide, the third li gets x 60*2+15 = 135 and width 30. With height 200
				// and a ratio of 0.25, its top is 150 and its height 50.
				li.setLiY((int) (selfRect.height() * (1 - mYScale.ratioOf(Float.parseFloat(element.getAttribute("value"))))));
				li.setLiHeight(selfRect.height() - li.getLiY());
				li.setLiColor(Utils.getColorFromStr(layout.getStyleByName("background-color")));
				li.setLiProgid(layout.getStyleByName("filter"));
				if (li.getProgid() != null) {
					li.setLiShader(li.getProgid().createShader(new Rect(li.getLiX(), li.getLiY(), li.getLiX() + li.getLiWidth(), selfRect.height())));
				}
				items.add(li);
			}
		}
		mItems = items;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mItems.size(); i++) {
			Li li = mItems.get(i);
			mPaint.setColor(li.getLiColor());
			mPaint.setShader(li.getLiShader());
			// setColor also sets the alpha from the colour, so the progid alpha set after it does
			// not carry over to the next bar.
			if (li.getProgid() != null) {
				mPaint.setAlpha(li.getProgid().getAlpha());
			}
			canvas.drawRect(li.getLiX(), li.getLiY(), li.getLiX() + li.getLiWidth(), li.getLiY() + li.getLiHeight(), mPaint);
		}
		mPaint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Maps the lift point to a cell: x 130 in a zone 300 wide with 5 cells gives 2.16,
			// truncated to 2. Returning true for every event keeps the later events of the
			// gesture, up to ACTION_UP, coming here.
			select((int) (event.getX() * Math.max(mXScale.getCount(), 1) / getWidth()));
		}
		return true;
	}

	@Override
	public Layout onBuildLayout() {
		return new PlotEmptyLayout();
	}
}
