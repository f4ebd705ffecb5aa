/*
 * Plain View base that keeps its XML Element and a ComplexLayout created in the constructor.
 * getLayout and onBuildLayout return that same layout, so style changes made through setStyle
 * reach the layout the framework built.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.GUIView;

import org.w3c.dom.Element;

public class BasicView extends View implements AdjustableProperty,
		GUIView {

	/** View对应的Element节点，就是XML节点 */
	protected Element mElement = null;

	/** View对应的Layout控制布局 */
	protected ComplexLayout mLayout = null;

	public BasicView(Context context) {
		super(context);
		mLayout = new ComplexLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 50);
	}

	public Element getElement() {
		return mElement;
	}

	public Layout getLayout() {
		return mLayout;
	}

	@Override
	public void init(Element element) {
		// init only records the element. onBindElement is empty, so elements bound later are not
		// stored.
		this.mElement = element;
	}

	/**
	 * 绑定Element节点，用于节点动态添加
	 * 
	 * @param element
	 */
	@Override
	public void onBindElement(Element element) {
	}

	/**
	 * 生成 CSS 当前对象的 Layout 布局类
	 * 
	 * @return
	 */
	@Override
	public Layout onBuildLayout() {
		return mLayout;
	}

	/**
	 * 设置Style样式 用于样式切换
	 * 
	 * @param style
	 *            样式类
	 */
	public void setStyle(Style style) {
		mLayout.setStyle(style);
	}
}
