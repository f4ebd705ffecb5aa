/*
 * Draws an interactive pie chart from a run of sibling input elements whose type is cake. The
 * first view in the run owns the data list and draws every slice, while later views only register
 * their elements with it. onBindElement decides whether a view starts a run or joins the one
 * before it. appendCake adds the element to the first view's list and, once no cake follows, turns
 * the pie so the chosen slice is centered at 90 degrees, the bottom of the view in canvas angles.
 * Dragging rotates the pie through mAngleOffset, and on release the slice under 90 degrees snaps
 * to center and the view stored in its element's user_data_view gets performClick.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalnolia.emp.chart.layout.PlotEmptyLayout;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InputCake extends Div{

	/**
	 * Shared by the slice fills and the label text, so color, text size and bold are set again for
	 * each slice before use.
	 */
	private Paint mPaint = null;
	/**
	 * Bounds of the pie, built from the view size on the first draw and kept after that.
	 */
	private RectF mZone = null;
	/**
	 * True only for the view that starts a run of cakes; only that view draws, and only it creates
	 * a data list.
	 */
	private boolean mIsFirstCake = false;
	private InputCake mFirstCake = null;	//所属的第一个饼图,第一个饼图为自身
	private List<Element> mDataList = null;		//饼图的数据源
	private int mStartAngle = 0;				//默认每个饼的初始的开始的偏移角度
	private int mAngleOffset = 0;				//每次滑动的角度叠加值
	private int mOldAngle = 0;					//上次手指的位置角度
	private double mPressedTime = 0;			//按住的时间
	private int mDefaultTextSize = 16;		//如果请求的style查询不到字体大小,则设定默认的大小
	private int mCurrentIndex = 0;			//当前选中的饼图所包含的数据的下标
	
	public InputCake(Context context) {
		super(context);
		mPaint = new Paint();					//初始化画笔
		mPaint.setAntiAlias(true);				//抗锯齿
		this.setBackgroundColor(0x00ffffff);		//去除div的默认背景色
	}
	
	public int getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(int startAngle) {
		this.mStartAngle = startAngle;
	}
	
	public List<Element> getDataList() {
		return mDataList;
	}

	public void setDataList(List<Element> dataList) {
		this.mDataList = dataList;
	}
	
	public InputCake getFirstCake() {
		return mFirstCake;
	}
	
	public void setFirstCake(InputCake firstCake) {
		this.mFirstCake = firstCake;
	} 
	
	/**
	 * 绘制当前饼图，如果mIsFirstCake为true，则同时绘制其他饼图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Later cakes draw nothing of their own; their slices appear in the first cake's drawing.
		if(mIsFirstCake) {
			if(mZone == null) {
				mZone = new RectF(0, 0, getWidth(), getHeight());	//绘制矩形的边框大小
			}
			drawCake(canvas);									//调用方法去绘制饼图
		}
	}

	/**
	 * 拦截触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewGroup vg = (ViewGroup)this.getParent();
		if(vg == null) {
			return super.onInterceptTouchEvent(ev);
		}
		// Asking the parent not to intercept on press keeps a scrolling container from taking over
		// a drag that rotates the pie; release hands interception back to the parent.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			vg.requestDisallowInterceptTouchEvent(true);	//父控件不会拦截本控件以后的事件
		}
		else if(ev.getAction() == MotionEvent.ACTION_UP){
			vg.requestDisallowInterceptTouchEvent(false);	//让父控件恢复正常拦截事件
		}
		else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX;
		float curY;
		float lastX;
		float lastY;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Coordinates are made relative to the view center so getAngle measures around the
			// middle of the pie.
			curX = event.getX() - (getWidth() >> 1);				//将坐标原点移动到矩形中心
			curY = event.getY() - (getHeight() >> 1);
			mOldAngle = getAngle(curX, curY);						//获得当前触摸点的角度
			mPressedTime = new Date().getTime();					//获得当前系统时间
			break;
		case MotionEvent.ACTION_MOVE:
			lastX = event.getX() - (getWidth() >> 1);				//将坐标原点移动到矩形中心
			lastY = event.getY() - (getHeight() >> 1);
			int angle = getAngle(lastX, lastY);						//获得当前触摸点的角度
			// The offset is measured from the press point and replaced, not summed, on each move;
			// drawCake adds it to mStartAngle, so the pie follows the finger until release.
			mAngleOffset = (angle - mOldAngle);						//记录滑动的角度变化
			postInvalidate();										//请求重新绘制该view
			break;
		case MotionEvent.ACTION_UP:
			float finalX =  event.getX() - (getWidth() >> 1);		//将坐标原点移动到矩形中心
			float finalY =  event.getY() - (getHeight() >> 1);
			double period = new Date().getTime() - mPressedTime;	//按住的时长
			// Slice bounds include the drag offset, matching what was last drawn.
			int checkStartAngle = mStartAngle + mAngleOffset;		//判断角度的初始角是包含offset偏移的
			float curAreaPercent = 0;								//当前遍历的饼图的区域百分比
			for(int i=0; i<mDataList.size(); i++) {
				float percent = Float.parseFloat(mDataList.get(i).getAttribute("percent"));
				int cakeStartAngle = (int)(checkStartAngle + 360f * curAreaPercent);
				int cakeEndAngle = (int)(checkStartAngle + 360f * (curAreaPercent + percent));
				// One step of wrapping brings each bound into about -180 to 180, the range that
				// getAngle and isContains work in.
				if(cakeStartAngle > 180) {
					cakeStartAngle -= 360;
				}
				if(cakeStartAngle < -180) {
					cakeStartAngle += 360;
				}
				if(cakeEndAngle > 180) {
					cakeEndAngle -= 360;
				}
				if(cakeEndAngle < -180) {
					cakeEndAngle += 360;
				}
				// 90 is the bottom of the view in canvas angles, and the slice covering it becomes
				// the selection.
				if(isContains(cakeStartAngle, cakeEndAngle, 90)) {
					// Same centering formula as appendCake. With mStartAngle -135, offset 30 and
					// slices 0.5, 0.25, 0.25, the bounds are 105..-75, -75..15 and 15..105, so the
					// third matches and mStartAngle becomes 90 - 45 - 270 = -225, which puts that
					// slice's center back at 90.
					mStartAngle = (int)(90f - (percent * 360f / 2f) - (curAreaPercent * 360f));
					postInvalidate();
					// The click goes to the view bound to the selected element, and only when the
					// selection changes.
					if(i != mCurrentIndex) {
						InputCake cake = (InputCake) mDataList.get(i).getUserData("user_data_view");
						cake.performClick();
						mCurrentIndex = i;
					}
					break;
				}
				curAreaPercent += percent;
			}
			// The offset is cleared on every release; the rotation is kept only when a slice
			// matched and mStartAngle was reset to center it.
			mAngleOffset = 0;
			break;
		default:
			break;
		}
		// Returning true keeps move and up events arriving after a press.
		return true;
	}

	@Override
	public void onBindElement(Element element) {
		Node prevNode = element.getPreviousSibling();
		// One text node, such as whitespace between tags, is skipped so neighboring input tags
		// still count as adjacent.
		if(prevNode != null && prevNode.getNodeType() == Node.TEXT_NODE) {
			prevNode = prevNode.getPreviousSibling();	//跳过一个文本节点
		}
		if(!isCakeNode(prevNode)){
			mIsFirstCake = true;				//是第一个饼图
			mFirstCake = this;					//第一个饼图则设定为自身
			mDataList = new ArrayList<Element> ();
		}
		else {
			mIsFirstCake = false;
			// The previous cake's view must already be bound, since its user_data_view is read to
			// reach the first cake of the run.
			mFirstCake = ((InputCake)prevNode.getUserData("user_data_view")).getFirstCake();
		}
		appendCake(element);				//调用此方法重新绘制所有饼图
	}

	@Override
	public Layout onBuildLayout() {
		// The first cake takes 200 by 200 default units scaled by Utils.defaultToScreen; the
		// others get a PlotEmptyLayout because the first cake draws their slices.
		if(mIsFirstCake) {
			return new ComplexLayout(Utils.defaultToScreen(200), Utils.defaultToScreen(200)); //定义第一个饼图的大小
		}
		else {
			return new PlotEmptyLayout();		//如果是其他饼图则采用空的layout
		}
	}

	/**
	 * 判断node是否是饼图
	 */
	private boolean isCakeNode(Node testNode) {
		// True only for a node named input whose type attribute is exactly cake; a null node or
		// one without that attribute gives false.
		boolean result = false;
		if(testNode != null) {
			if("input".equals(testNode.getNodeName())) {
				if(testNode.getAttributes() != null) {
					if(testNode.getAttributes().getNamedItem("type") != null) {
						String type = testNode.getAttributes().getNamedItem("type").getNodeValue();
						if("cake".equals(type)) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 测量controlAngle是否在start - end的范围内
	 */
	private boolean isContains(int start, int end, int controlAngle) {
		// Angles are in -180 to 180, and an end below start marks a slice that wraps past 180. For
		// start 15, end 105 and 90, the start >= 0 branch gives true since 105 >= 90; for start
		// -75 and end 15 it gives false, since 90 lies past end and end is not below start.
		boolean result = false;
		if(start <= 0) {
			if(controlAngle >= start) {
				if(end >= controlAngle || end < start) {
					result = true;
				}
			}
			else if(controlAngle <= start && end < start && end >= controlAngle) {
				result = true;
			}
		}
		else if(start >= 0) {
			if(controlAngle >= start) {
				if(end >= controlAngle || end <= 0 || (end >= 0 && end < start)) {
					result = true;
				}
			}
			else if(controlAngle <= start && end < start && end >= controlAngle) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获得绘制文字的高度
	 */
	private float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full text height, rounded up.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}
	
	/**
	 * 根据x和y的坐标系得到反正切的角度
	 */
	private int getAngle(float x, float y) {
		// Uses the view's y-down axes, so results match canvas angles: 0 points right and 90
		// straight down. atan alone covers -90 to 90, and the left half is shifted by 180; x -1, y
		// -1 gives 45 - 180 = -135. Results fall in -180 to 180, truncated to whole degrees.
		int originDegrees;
		if(x == 0) {
			if(y >= 0) {
				originDegrees = 90;
			}
			else {
				originDegrees = -90;
			}
		}
		else {
			originDegrees = (int)Math.toDegrees(Math.atan(y / x));
			if(x < 0 && y < 0) {
				originDegrees = originDegrees - 180;
			}
			if(x < 0 && y >= 0) {
				originDegrees = originDegrees + 180;
			}
		}
		return originDegrees;
	}
	
	/**
	 * 重新绘制饼图和数据列表
	 */
	public void appendCake(Element currentCakeElement) {
		// mFirstCake must be set before this runs, as onBindElement does.
		mFirstCake.getDataList().add(currentCakeElement);		//以第一个饼图为引用,重新绘制所有饼图
		Node nextNode = currentCakeElement.getNextSibling();
		if(nextNode != null && nextNode.getNodeType() == Node.TEXT_NODE) {
			nextNode = nextNode.getNextSibling();	//跳过一个文本节点
		}
		// While another cake follows, only the add happens; the angle is chosen once, by the last
		// cake of the run, when the list is complete.
		if(isCakeNode(nextNode)) {
			return;
		}
		float totalPrecent = 0;
		List<Element> dataList = mFirstCake.getDataList();
		for(int i=0; i<dataList.size(); i++) {
			Element cakeElement = dataList.get(i);
			float cakePrecent = Float.parseFloat(cakeElement.getAttribute("percent"));
			// The last matching element sets the start angle and index; for a first cake every
			// element matches, so its last element wins. A 0.25 slice after 0.5 gives 90 - 45 -
			// 180 = -135, so the slice spans 45 to 135 with its center at 90.
			if(mIsFirstCake || "checked".equals(cakeElement.getAttribute("checked"))) {
				mFirstCake.setStartAngle((int)(90 - cakePrecent * 360f / 2f - totalPrecent * 360f));
				mFirstCake.mCurrentIndex = i;
			}
			totalPrecent += cakePrecent;
		}
		// The redraw is requested on the first cake, since only it draws.
		mFirstCake.postInvalidate();		//调用此方法重新绘制所有饼图
	}
	
	/**
	 * 绘制饼图,饼图的开始位置等于初始位置+旋转所使用的角度
	 */
	private void drawCake(Canvas canvas) {
		// Each slice starts where the previous one ended, beginning at mStartAngle plus the live
		// drag offset.
		float curAreaAngle = mStartAngle + mAngleOffset;
		float finishedAngle = 0;		//已经绘制的角度
		boolean isLast = false;			//最后一个饼图是否需要补齐剩余角度
		// Exact float comparison: only when the percents sum to exactly 1 does the last slice
		// sweep 360 minus the angle already drawn, which closes any gap left by rounding.
		if(getTotalPercent() == 1f) {		//当前饼图的总比例是否是1
			isLast = true;
		}
		for(int i=0; i<mDataList.size(); i++) {
			Element cake = mDataList.get(i);
			Layout cakeStyle = (Layout)cake.getUserData("user_data_style");
			Float cakePercent = Float.parseFloat(cake.getAttribute("percent"));
			int alpha = getAlpha(cakeStyle);										//如果css中设定了透明度,则alpha应去值
			// Each element's style needs background-color and color values that Color.parseColor
			// accepts, and the same alpha applies to both fill and label.
			int cakeBg = Color.parseColor(cakeStyle.getStyleByName("background-color"));	//获得当前饼图的背景色
			mPaint.setColor(Color.argb(alpha, Color.red(cakeBg), Color.green(cakeBg), Color.blue(cakeBg)));
			if(i == mDataList.size() - 1 && isLast) {		//如果是最后一个饼,则结束角度是curAreaAngle+剩余的角度,这样可以防止丝的出现
				canvas.drawArc(mZone, curAreaAngle, 360 - finishedAngle, true, mPaint);
			}
			else {
				canvas.drawArc(mZone, curAreaAngle, 360f * cakePercent, true, mPaint);
			}
			String cakeContent = cake.getAttribute("value");				//获得当前饼图显示的值
			/* 设定显示文字的颜色 */
			int contentColor = Color.parseColor(cakeStyle.getStyleByName("color"));
			/* 设置字体的大小 */
			if(cakeStyle.getStyleByName("font-size") != null) {
				mPaint.setTextSize(Utils.defaultToScreen(cakeStyle.getStyleByName("font-size")));
			}
			else {
				mPaint.setTextSize(Utils.defaultToScreen(mDefaultTextSize));
			}
			/* 设定文字样式是否是加粗 */
			if(cakeStyle.getStyleByName("font-weight") != null) {
				mPaint.setFakeBoldText("bold".equals(cakeStyle.getStyleByName("font-weight")));
			}
			else {
				mPaint.setFakeBoldText(false);
			}
			float contentWidth = mPaint.measureText(cakeContent);			//显示内容的宽度
			float contentHeight = getTextHeight(mPaint);					//显示内容的高度
			// In a 400 by 400 view with center angle 90, the radius 400>>2 = 100 gives x 200 and y
			// 300. The text is then shifted left by half its width and down by a quarter of its
			// height.
			int centerAngle = (int)(curAreaAngle + (cakePercent * 360f / 2f));	//计算饼图的中心角度
			float contentX = (float)((getWidth()>>2)*Math.cos(Math.toRadians(centerAngle)) + (getWidth()>>1));	//文字中心的X坐标：以宽度的1／4为半径，按中心角从矩形中心偏移
			float contentY = (float)((getWidth()>>2)*Math.sin(Math.toRadians(centerAngle)) + (getHeight()>>1));	//文字中心的Y坐标：以宽度的1／4为半径，按中心角从矩形中心偏移
			mPaint.setColor(Color.argb(alpha, Color.red(contentColor), Color.green(contentColor), Color.blue(contentColor)));
			canvas.drawText(cakeContent, contentX - contentWidth / 2, contentY + contentHeight / 4, mPaint);	//绘制字体
			curAreaAngle += cakePercent * 360f;				//让开始角度等于上次绘制的饼图的结束角度
			finishedAngle += cakePercent * 360f;
		}
	}
	
	/**
	 * 获得Style中设置的透明度数值
	 */
	private int getAlpha(Layout cakeStyle) {
		// Stays 255 when filter is absent or does not start with progid. Otherwise progid is
		// removed, the first and last characters are dropped and the rest is split on commas. For
		// an item starting with alpha, the text from index 7 to just before its last character is
		// parsed as a fraction of 255, and the last such item wins.
		String filter = cakeStyle.getStyleByName("filter");
		int alpha = 255;
		if(filter != null && filter.startsWith("progid")) { 
			String progidInfo = filter.replace("progid", "");
			String[] progidInfos = progidInfo.substring(1, progidInfo.length() - 1).split(",");
			for(int i=0; i<progidInfos.length; i++) {
				String info = progidInfos[i];
				int endIndex = info.length() - 1;
				if(info.startsWith("alpha")) {
					alpha = (int)(255f * Float.parseFloat(info.substring(7, endIndex)));
				}
			}
		}
		return alpha;
	}
	
	/**
	 * 获得当前饼图的数据的总比例,应该等于1,如果等于1则最后一个饼图的绘制采用360度减去其他饼图已占的角度
	 */
	private float getTotalPercent() {
		// A null list counts as zero slices and gives 0.
		int cakeCount = mDataList == null? 0 : mDataList.size();
		float total = 0;
		for(int i=0; i<cakeCount; i++) {
			total += Float.parseFloat(mDataList.get(i).getAttribute("percent"));
		}
		return total;
	}
}
