/*
 * Hosts a GUIWebView that fills this container and loads the URL from the element's url attribute.
 * The calls must come in order: init reads the attributes, then onBuildLayout creates the layout
 * whose render initRealView and setInnerHTML use. Calling either of those two before the layout
 * exists fails on the null layout.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.LoadHtmlTask;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.atomrela.GUIWebView;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class DivWebView extends AbsoluteLayout implements AdjustableProperty, GUIRealView, GUIView{
	
	public GUIWebView mWebView = null;
	private Layout layout = null;
	
	protected String mUrl = null;
	protected String mGoOffline = null;
	
	public DivWebView(Context context) {
		super(context);
	}

	@Override
	public void init(Element element) {	
		mUrl = element.getAttribute("url");
		// If the attribute is missing, getAttribute returns "". parseBoolean then gives false;
		// only "true" in any case gives true.
		mGoOffline = element.getAttribute("gooffline");
	}
	
	@Override
	public void initRealView(Context context) {
		// Guards against building a second web view if initRealView runs again.
		if(mWebView == null){
			mWebView = new GUIWebView(context, layout.getEMPRender(), mUrl);
			mWebView.setTouchIntercept(Boolean.parseBoolean(mGoOffline));
			// MATCH_PARENT at offset 0,0 makes the web view cover the whole container.
			mWebView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					0, 0));
			addView(mWebView);
		}
	}

	@Override
	public void onBindElement(Element element) {
	}
	
	@Override
	public Layout onBuildLayout() {
		layout = new ComplexLayout(
				Utils.defaultToScreenPositive(ControlConfig.DivWebView.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.DivWebView.DEF_HEIGHT));
		return layout;
	}
	
	/**
	 * 设置网页内容
	 */
	public void setInnerHTML(String html){
		try {
			// The HTML is not loaded directly but queued as a task on the render's GUI factory.
			// Any exception, including a null layout, is printed and swallowed.
			layout.getEMPRender().getGUIFactory().addGUITask(new LoadHtmlTask(this, html));
		} catch (Exception e) {
			Utils.printException(e);
		}
	}
}
