/*
 * An Android button bound to a DOM element. init reads border and image attributes into a
 * background style and copies a non-empty value attribute into the text. It also builds the
 * InputButtonFontLayout that onBuildLayout returns and records the nearest enclosing form or body
 * element. Later script changes arrive through setPropertyByName, which handles text and click
 * delay, and luaPropertyAdjustment, which mirrors the value into element attributes. init must run
 * before onBuildLayout or luaPropertyAdjustment, because mFontLayout and mElement stay null until
 * then.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.Button;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.FontSizeAware;
import com.zalnolia.emp.InputButtonFontLayout;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.atomrela.FontSizeStateList;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.gui.atom.property.PropertyDelay;
import com.zalnolia.emp.gui.atom.property.PropertyImg;
import com.zalnolia.emp.gui.atom.property.handle.ClickDelayHandler;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * 按钮
 *
 */
public class InputButton extends Button implements AdjustableProperty,
		GUIView, FontSizeAware, GUIPropertyAdjustment, PropertyDelay {

	/** 布局属性对象 */
	protected FontLayout mFontLayout = null;

	/** 节点 */
	protected Element mElement = null;

	/**
	 * Created fresh in each init call and filled by the border check; other code reads it only
	 * through the static getBgStyle.
	 */
	private BgStyle bgStyle = null;
	public PropertyImg imgProperty = new PropertyImg();
	// 文字大小
	private FontSizeStateList fontSizeStates = null;
	/**点击后间隔一定时间内不可用*/
	private ClickDelayHandler clickDelayHandler = new ClickDelayHandler(ControlConfig.InputButton.DEF_DELAY);
	/**本元素所属于的HTML表单*/
	private Element formElement = null;

	/**
	 * The button is not focusable, so a touch clicks it without taking focus; text stays on one
	 * line with an ellipsis at the end, and the default padding is scaled by
	 * Utils.defaultToScreenPositive.
	 */
	public InputButton(Context context) {
		super(context);
		setEnabled(true);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setPadding(Utils
				.defaultToScreenPositive(ControlConfig.InputButton.DEF_PADDING_LEFT),
				Utils.defaultToScreenPositive(ControlConfig.InputButton.DEF_PADDING_TOP),
				Utils.defaultToScreenPositive(ControlConfig.InputButton.DEF_PADDING_RIGHT),
				Utils.defaultToScreenPositive(ControlConfig.InputButton.DEF_PADDING_BOTTOM));
	}
	
	public static BgStyle getBgStyle(InputButton input){
		return input.bgStyle;
	}
	
	/**
	 * 寻找本元素所属于的form或body元素，返回寻找到的元素 如果没有找到，就返回 null
	 * */
	private Element findFormElement(Element de){
		// The search starts at the parent, so de itself is never returned even when it is a form.
		Element parent = (Element)de.getParentNode();
		while(parent != null)
		{
			if(parent.getTagName() != null && 
					("form".equals(parent.getTagName())||"body".equals(parent.getTagName())))
			{
				return parent;
			}
			else
			{
				// The climb continues only while the next ancestor is an element; at the document
				// node parent becomes null, the loop ends and null is returned.
				if(parent.getParentNode().getNodeType() == Element.ELEMENT_NODE)
					parent = (Element)parent.getParentNode();
				else
					parent = null;
			}
		}
		return parent;
	}
	/**获取表单元素,如果为null，表示没有找到表单元素*/
	public Element getFormElement(){
		return formElement;
	}
	@Override
	public String getPropertyValue(String attrName) {
		return null;
	}

	/**
	 * 根据节点初始化按钮
	 * 
	 * @param node
	 *            属性结点
	 */
	@Override
	public void init(Element node) {
		mElement = node;
		bgStyle = new BgStyle();
		new PropertyBorder(bgStyle).checkBorderProperty(node);
		// Position support is switched on before checkImg so that the image check can read
		// position attributes from the node.
		imgProperty.setIsHavePos(true);
		imgProperty.checkImg(node);
		// A missing or empty value attribute leaves the current button text unchanged.
		if (node.hasAttribute("value")) {
			String value = node.getAttribute("value");
			if (!Utils.isEmpty(value)) {
				this.setText(value);
			}
		}
		// The layout receives this view twice, together with the background style filled above and
		// the default width and height scaled to the screen.
		mFontLayout = new InputButtonFontLayout(this, this, bgStyle,
				Utils.defaultToScreenPositive(ControlConfig.InputButton.DEF_WIDTH), 
				Utils.defaultToScreenPositive(ControlConfig.InputButton.DEF_HEIGHT),
				1);
		mFontLayout.setSupportPseudoClass(true);
		mFontLayout.getFontStyle().setFixTextAlign("center");
		//get formElement
		this.formElement = findFormElement(node);
	}

	@Override
	public boolean isFastClick() {
		return clickDelayHandler.checkClickFast();
	}

	@Override
	public boolean luaPropertyAdjustment(String name, String value) {
		boolean result = false;
		if (!Utils.isEmpty(name)) {
			if (name.equals("text") || name.equals("value")) {
				// Both attributes are written so that a later read of either name sees the same
				// value; the visible text is not changed here, and only these two names return
				// true.
				mElement.setAttribute("text", value);
				mElement.setAttribute("value", value);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onBindElement(Element node) {
	}

	@Override
	public Layout onBuildLayout() {
		return mFontLayout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This stays null until setFontSize is called; it is applied on every draw before
		// super.onDraw, so the text size follows the current state.
		if(fontSizeStates != null){
			fontSizeStates.applyTextSize(this);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setFontSize(FontSizeStateList fontSizes) {
		fontSizeStates = fontSizes;
	}
	
	@Override
	public boolean setPropertyByName(String name, String strValue) {
		boolean result = false;
		if (name.equals("value")) {
			setText(strValue);
			result = true;
		}else if(name.equals("delay")){
			// Scripts give seconds and the handler stores milliseconds, so "0.5" becomes 500. Only
			// "value" returns true.
			float fv = Float.parseFloat(strValue);
			//由于内部存储单位是ms，而外部脚本配置则是‘秒’，所以需要乘1000
			clickDelayHandler.setInterval((int)(fv * 1000));
		}
		return result;
	}

}
