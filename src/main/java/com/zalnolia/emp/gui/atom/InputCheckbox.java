/*
 * An Android checkbox bound to a DOM element. The constructor builds the layout and a two-state
 * drawable from the default on and off resource names, and initRealView later installs that
 * drawable with padding chosen by SDK level and alpha taken from the background style. init takes
 * the element's text content as the real text and applies text effects; onDraw computes the shown
 * text lazily, and setRealText clears it so the next draw recomputes it. The initial checked value
 * is kept by initProperty and restored by resetProperty, while performClick hands the toggled
 * state to the layout as an InputCheckboxTask.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.InputCheckboxFontLayout;
import com.zalnolia.emp.InputCheckboxTask;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.atomrela.CheckedStatesDrawable;
import com.zalnolia.emp.gui.atom.property.ProprotyTextEffects;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 复选框
 * 
 */
public class InputCheckbox extends CheckBox implements AdjustableProperty,
		ElementBindable, GUIRealView, GUIPropertyAdjustment,
		Property, GUIView {
	/** 布局属性 */
	protected FontLayout mFontLayout = null;
	
	/** 默认选中状态的资源名称 */
	protected static final String RES_CHECK_ON_NAME = "btn_check_on";
	/** 默认非选中状态的资源名称 */
	protected static final String RES_CHECK_OFF_NAME = "btn_check_off";
	/** 多态外观表 */
	CheckedStatesDrawable checkedDrawable = null;

	/** 文字效果 */
	protected TextEffectHandler mEffectHandler = new TextEffectHandler();
	/** 文字效果属性解析层 */
	protected ProprotyTextEffects mEffectsUtil = new ProprotyTextEffects(
			mEffectHandler);

	/**显示文字*/
	public String mShowText = null;
	/** 实际文本内容 */
	protected String mRealText = "";
	
	/** 节点 */
	public Element mElement;
	/**
	 * A raw map, created on first use, that holds only the initial "checked" value for
	 * resetProperty.
	 */
	private Map initProperties = null;

	/**
	 * 构造函数
	 * 
	 */
	public InputCheckbox(Context context) {
		super(context);
		setFocusable(false);
		setFocusableInTouchMode(false);
		mFontLayout = new InputCheckboxFontLayout(this, this, new BgStyle(), 
				Utils.defaultToScreenPositive(ControlConfig.InputCheckbox.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.InputCheckbox.DEF_HEIGHT));
				
		checkedDrawable = new CheckedStatesDrawable(getContext(), RES_CHECK_OFF_NAME, RES_CHECK_ON_NAME);
		mFontLayout.setCheckedStatesDrawable(checkedDrawable);

		// The configured break mode is applied, while the fallback default is set to none.
		mEffectHandler.setBreakMode(ControlConfig.InputCheckbox.DEF_BREAK_MODE);
		mEffectHandler
				.setDefaultBreakMode(TextEffectHandler.BreakMode.none);
	}
	
	public String getValue(){
		// mElement is set only in init, so this must not be called before init.
		return mElement.getAttribute("value");
	}
	
	/**
	 * 获取属性
	 */
	@Override
	public String getPropertyValue(String attrName) {
		String result = null;
		if(mElement != null && !Utils.isEmpty(attrName)){
			if(attrName.equals("checked")){
				String originFlag = mElement.getAttribute(attrName);
				// Either "true" or "checked" gives "true"; any other value, including a missing
				// attribute, gives "false". Names other than "checked" return null.
				boolean checkedFlag = "true".equals(originFlag) || "checked".equals(originFlag);
				result = String.valueOf(checkedFlag);
			}
		}
		return result;
	}

	/**
	 * 根据节点初始化文字及文字效果
	 * 
	 * @param node
	 *            属性结点
	 */
	@Override
	public void init(Element node) {
		mElement = node;
		String text = mElement.getTextContent();
		if (!Utils.isEmpty(text)) {
			// The text content is also stored as the "text" attribute so that the attribute and
			// the real text agree.
			mElement.setAttribute("text", text);
			this.setRealText(text);
		}
		// 初始化文字效果及阴影效果
		mEffectsUtil.checkEffectsProperty(node, this, mFontLayout);
		mEffectsUtil.applyShadow(this);
	}
	
	@Override
	public void initProperty(String name, String value) {
		if(name.equals("checked")){
			if(initProperties == null){
				initProperties = new HashMap();
			}
			initProperties.put(name, value);
		}
	}

	/**
	 * 初始化Drawable
	 */
	@Override
	public void initRealView(Context context) {
		setButtonDrawable(checkedDrawable.getStateList());
		int targetWidth = checkedDrawable.getTargetWidth();
		// On SDK 16 and below, the left padding equals the drawable width so the text clears the
		// box; newer levels use the padding given here.
		if(Utils.getSDKVersion() <= 16){
			setPadding(targetWidth, 0, 0, 0);
		}else{
			setPadding(0, 0, -1, 0);
		}
		BgStyle bgStyle = (BgStyle)mFontLayout.findStyle(BgStyle.class);
		if(bgStyle != null){
			Object alphaObj = bgStyle.getStyleInBaleRepository("alpha");
			if(alphaObj != null && alphaObj instanceof Float){
				// For example, an alpha of 0.5f gives (int)127.5 = 127. A negative result is
				// clamped to 0, and a result above 255 is not applied.
				int alpha = (int)((Float)alphaObj * 255);
				if(alpha <= 255 && alpha >= 0){
					checkedDrawable.setAlpha(alpha);
				}else if(alpha < 0){
					checkedDrawable.setAlpha(0);
				}
			}
		}
	}

	/**
	 * lua属性调整
	 */
	@Override
	public boolean luaPropertyAdjustment(String propertyName, String propertyValue) {
		boolean result = false;
		if(!Utils.isEmpty(propertyName)){
			// Only "text" returns true; nothing is changed here.
			if(propertyName.equals("text")){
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
		// This runs once per text change, and the space available for the text is the view width
		// minus the check drawable width.
		if(mShowText == null){
			mShowText = mEffectsUtil.applyLineNum(mRealText, this, getWidth() - checkedDrawable.getTargetWidth(), getHeight());
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled checkbox does not consume touches, so returning false lets them pass on.
		if(!isEnabled()){
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// The new state is computed before super.performClick toggles the box, so the task
		// receives the state the box is about to have.
		boolean newState = !isChecked();
		mFontLayout.adjustRepository(new InputCheckboxTask(this, newState));
		return super.performClick();
	}

	@Override
	public void resetProperty() {
		// With no stored initial value the empty string parses as false, so the box resets to
		// unchecked.
		String checkedStr = initProperties != null && initProperties.containsKey("checked") ? 
				(String)initProperties.get("checked") : "";
		setPropertyByName("checked", checkedStr);
	}
	
	/**
	 * 属性设置,修改界面属性时调用
	 * 
	 * @param name
	 *            属性名称
	 * @param strValue
	 *            属性值
	 * @return 仅在设置文字时返回true
	 */
	@Override
	public boolean setPropertyByName(String name, String strValue) {
		// Returns true only for "text"; "checked" and "valign" are applied but return false.
		boolean result = true;
		if (name.equals("text")) {
			setRealText(strValue);
		} else {
			if(name.equals("checked")){
				if("checked".equalsIgnoreCase(strValue) ||
						"true".equalsIgnoreCase(strValue)){
					setChecked(true);
				}else{
					// parseBoolean accepts only "true", ignoring case, so a value such as "yes"
					// unchecks the box.
					boolean flag = Boolean.parseBoolean(strValue);
					setChecked(flag);
				}
			} else if(name.equals("valign")){
				mFontLayout.setStyleByName("text-valign", strValue);
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * 设置按钮的文字
	 * @param text 按钮文字
	 */
	protected void setRealText(String text){
		this.mRealText = text;
		// Clearing mShowText makes the next onDraw lay out the new text again.
		this.mShowText = null;
	}

}
