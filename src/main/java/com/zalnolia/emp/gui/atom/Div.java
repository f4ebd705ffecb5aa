/*
 * Block container whose children all go into an inner content layer, with an optional vertical
 * scroll view between the Div and that layer. insertScrollView and removeScrollView only set a
 * flag; the actual change of parents happens in initRealView. init builds a DivScrollLayout that
 * carries a background style with a nested align style, which luaPropertyAdjustment later changes
 * for align and valign. Touch interception combines the default check, an optional gesture and a
 * touch listener stored on the element.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.DivScrollLayout;
import com.zalnolia.emp.TouchListener;
import com.zalnolia.emp.dom.css.AlignStyle;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.ScrollLayout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.InterceptGesture;
import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.gui.atom.atomrela.GUIScrollView;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * EMP XHTML 中Div块级标签的实现类。
 * 
 * <p>
 * 可按需插入纵向滚动容器。
 * 
 */
public class Div extends AbsoluteLayout implements AdjustableProperty,
		GUIPropertyAdjustment, GUIRealView, GUIView, InterceptGesture {

	/** View对应的Element节点，就是XML节点 */
	protected Element mElement = null;

	/** View对应的Layout控制布局 */
	protected ScrollLayout mLayout = null;

	/** 背景属性 */
	private BgStyle backgroundStyle = null;

	/** 控制对齐属性 */
	private AlignStyle alignStyle = null;

	/** 纵向容器 */
	private GUIScrollView scrollView = null;

	/** 内容容器 */
	private AbsoluteLayout contentLayer = null;

	/** 是否需要设置scrollview容器 */
	private boolean scrollInserted = false;

	/** 拦截手势标志 */
	private boolean intercepting = false;

	/** 手势 */
	private GUIGesture gesture = null;

	public Div(Context context) {
		super(context);
		setBackgroundColor(0x00);
		// 创建样式
		backgroundStyle = new BgStyle();
		backgroundStyle.addDecorate(8160);

		contentLayer = new AbsoluteLayout(getContext());
		contentLayer.setBackgroundColor(0x00);
		// super.addView is used because this class's addView sends views into the content layer
		// itself.
		super.addView(contentLayer, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public static boolean getIntercepting(Div div) {
		return div.intercepting;
	}

	/**
	 * Static accessors read and write the given Div's flag, and the setter returns the value it
	 * stored.
	 */
	public static boolean setIntercepting(Div div, boolean value) {
		return div.intercepting = value;
	}

	@Override
	public void addView(View view) {
		contentLayer.addView(view);
	}

	@Override
	public void init(Element element) {
		mElement = element;
		// 对标签进行扩展属性的处理
		new PropertyBorder(backgroundStyle).checkBorderProperty(element);

		mLayout = new DivScrollLayout(
				this,
				Utils.defaultToScreenPositive(ControlConfig.Div.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.Div.DEF_HEIGHT));
		mLayout.setStyle(backgroundStyle);
		// 创建对应对齐样式
		alignStyle = new AlignStyle();
		// The align style is chained into the background style the layout holds, so later align
		// changes go through the same objects.
		backgroundStyle.setStyle(alignStyle);

		// 设定默认值
		mLayout.setStyleByName("padding-left",
				String.valueOf(ControlConfig.Div.DEF_PADDING_LEFT));
		mLayout.setStyleByName("padding-top",
				String.valueOf(ControlConfig.Div.DEF_PADDING_TOP));
		mLayout.setStyleByName("padding-right",
				String.valueOf(ControlConfig.Div.DEF_PADDING_RIGHT));
		mLayout.setStyleByName("padding-bottom",
				String.valueOf(ControlConfig.Div.DEF_PADDING_BOTTOM));
		mLayout.setStyleByName("line-spacing",
				String.valueOf(ControlConfig.Div.DEF_LINESPACING));
		mLayout.setStyleByName("row-spacing",
				String.valueOf(ControlConfig.Div.DEF_ROWSPACING));

	}

	@Override
	public void initRealView(Context context) {
		// Only two transitions happen. With the flag set and no scroll view, one is inserted; with
		// the flag cleared and one present, it is removed. Otherwise repeated calls change
		// nothing.
		if (scrollInserted && scrollView == null) {
			scrollView = new GUIScrollView(getContext(), mElement);
			// 最小滚动限制
			if (mElement.hasAttribute("minscrolllimit")) {
				int minScrollLimit = Integer.parseInt(mElement
						.getAttribute("minscrolllimit"));
				scrollView.setTouchSlop(minScrollLimit);
			}
			scrollView.setScrollLimit(mLayout.getScrollYLimit());
			scrollView.setBackgroundColor(0x00);
			// The content layer must leave the Div first, since a view can have only one parent.
			// Inside the scroll view it is wrap-content tall, so it can exceed the visible height.
			super.removeView(contentLayer);
			scrollView.addView(contentLayer, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			super.addView(scrollView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if (!scrollInserted && scrollView != null) {
			// The removal runs in reverse order: detach the layer from the scroll view, drop the
			// scroll view, then re-add the layer filling the Div.
			scrollView.removeView(contentLayer);
			super.removeView(scrollView);
			scrollView = null;
			super.addView(contentLayer, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
	}

	public void insertScrollView() {
		// Only the flag is set here, and the next initRealView builds the scroll view and reads
		// the limit then. An existing scroll view gets its limit refreshed now.
		scrollInserted = true;
		if (scrollView != null && mLayout != null) {
			scrollView.setScrollLimit(mLayout.getScrollYLimit());
		}
	}

	@Override
	public boolean luaPropertyAdjustment(String attName, String newValue) {
		// Only align and valign are handled, and other names are ignored. The result is always
		// false.
		if (!Utils.isEmpty(attName)) {
			if (attName.equals("align")) {
				alignStyle.setStyleByName("emp_align", newValue);
			} else if (attName.equals("valign")) {
				alignStyle.setStyleByName("emp_valign", newValue);
			}
		}
		return false;
	}

	@Override
	public void onBindElement(Element element) {
	}

	@Override
	public Layout onBuildLayout() {
		return mLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The gesture check and the listener's resetOnDown both run on every event before the
		// result is combined, so the listener sees each event even when another part already
		// intercepts. init must have set mElement.
		boolean interceptGesture = gesture == null ? false : gesture
				.shouldIntercept(ev);
		TouchListener mTouchListener = (TouchListener) mElement
				.getUserData("toucheventlistener");
		boolean touchListener = mTouchListener == null ? false
				: mTouchListener.resetOnDown(ev);
		return super.onInterceptTouchEvent(ev) || interceptGesture
				|| touchListener;
	}

	@Override
	public void removeAllViews() {
		// Views are removed from the content layer only, and any scroll view stays in place.
		contentLayer.removeAllViews();
	}

	/**
	 * 移除scrollView
	 */
	public void removeScrollView() {
		// The scroll view itself is taken out on the next initRealView.
		scrollInserted = false;
	}

	@Override
	public void removeView(View view) {
		contentLayer.removeView(view);
	}

	// 设置手势
	@Override
	public void setGUIGesture(GUIGesture gesture) {
		// Passing null turns off gesture interception.
		this.gesture = gesture;
	}
}
