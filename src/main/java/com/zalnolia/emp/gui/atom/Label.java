/*
 * A non-interactive text view bound to a DOM element, which keeps its text in the element's "text"
 * and "value" attributes and hands display effects to a TextEffectHandler wrapped by
 * ProprotyTextEffects. init copies the trimmed, unescaped text content, or failing that the value
 * attribute, into those attributes and then applies the shadow, line and font-size effects.
 * Displayed text goes through setRealText, which clears mShowText so that the next onDraw
 * recomputes it for the current size. When the loop effect is on, onDraw scrolls the real text on
 * each draw instead.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.LabelFontLayout;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.property.ProprotyTextEffects;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class Label extends TextView implements AdjustableProperty, Property, GUIPropertyAdjustment,
		GUIView{

	protected Element mElement = null;
	protected FontLayout mLayout = null;

	/**
	 * 真正要显示的文字
	 */
	protected String mRealText = TEXT_INIT;

	/**
	 * 最终显示到界面上的文字(将符合显示条件的文字显示出来)
	 */
	public String mShowText = null;

	/**
	 * 特殊效果处理，如跑马灯
	 */
	protected TextEffectHandler mEffHandler = null;

	/**
	 * Applies mEffHandler's settings to this view and its layout.
	 */
	protected ProprotyTextEffects mEffectsUtil = null;

	/**
	 * TEXT_INIT is a compile-time constant, so mRealText above is "" even though the constant is
	 * declared after it.
	 */
	private final static String TEXT_INIT = "";

	public Label(Context context) {
		super(context);
		// Disabled and not focusable, so the label never takes input focus.
		setEnabled(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		BgStyle style = new BgStyle(26);
		mLayout = new LabelFontLayout(this, this, style,
				Utils.defaultToScreenPositive( ControlConfig.Label.DEF_WIDTH),Utils.defaultToScreenPositive( ControlConfig.Label.DEF_HEIGHT));
		mEffHandler = new TextEffectHandler();
		mEffHandler.setLineNum(-1);
		//设置阴影效果
		if(ControlConfig.Label.DEF_SHADOW_COLOR != null){
			mEffHandler.setShadowColor(Color.parseColor(ControlConfig.Label.DEF_SHADOW_COLOR));
		}
		mEffHandler.setShadowX(Utils.defaultToScreenPositive(ControlConfig.Label.DEF_SHADOW_OFFSET_X));
		mEffHandler.setShadowY(Utils.defaultToScreenPositive(ControlConfig.Label.DEF_SHADOW_OFFSET_Y));
		mEffHandler.setBreakMode(ControlConfig.Label.DEF_BREAK_MODE);
		mEffectsUtil = new ProprotyTextEffects(mEffHandler);
	}

	/**
	 * adjustsfontsize is forced off when the break mode is none or null and the line count is not
	 * exactly 1; for example, a line count of -1 with no break mode never scales the font. A
	 * minfontsize value that is not a number makes parseInt throw.
	 */
	private void applyEffects(Element element) {
		mEffectsUtil.checkEffectsProperty(element, this, mLayout);
		mEffectsUtil.applyShadow(this);
		if (element.hasAttribute("adjustsfontsize")) {
			boolean adjustBool = Boolean.parseBoolean(element.getAttribute("adjustsfontsize"));
			if (mEffHandler.getBreakMode() == TextEffectHandler.BreakMode.none || mEffHandler.getBreakMode() == null) {
				// 多行不缩放字体
				if (mEffHandler.getLineNum() != 1) {
					adjustBool = false;
				}
			}
			if (adjustBool) {
				mLayout.setAdjustsFontSize(adjustBool);
				if (element.hasAttribute("minfontsize")) {
					int minfontsize = Utils.getFontSize(Integer.parseInt(element
							.getAttribute("minfontsize")));
					mLayout.setMinFontSize(minfontsize);
				}
			}
		}
	}

	public void coverSetEnabled(boolean enabled) {
		
	}

	public int getLineNumber(){
		return mEffHandler.getLineNum();
	}
	
	public String getPropertyValue(String property) {
		// Both "text" and "value" read the element's text attribute; any other name returns null.
		if (property.equals("text") || property.equals("value")) {
			return mElement.getAttribute("text");
		}
		return null;
	}

	protected String getRealText() {
		return mRealText;
	}

	public int getScrollDistance() {
		return 0;
	}

	public int getScrollTimePadding() {
		return 0;
	}

	public void init(Element element) {
		mElement = element;
		// Non-empty content sets both attributes. Otherwise an existing value attribute is copied
		// into text, and with neither present nothing is set.
		String initTxt = mElement.getTextContent().trim();
		initTxt = Utils.unescapeHTML(initTxt);
		if (!Utils.isEmpty(initTxt)) {
			mElement.setAttribute("text", initTxt);
			mElement.setAttribute("value", initTxt);
		} else {
			if (element.hasAttribute("value")) {
				mElement.setAttribute("text", element.getAttribute("value"));
			}
		}
		applyEffects(element);
	}

	public boolean isLoop() {
		return false;
	}

	/**
	 * Changes only the element's attributes, not the text shown; setPropertyByName updates the
	 * display.
	 */
	public boolean luaPropertyAdjustment(String key, String value) {
		if (!Utils.isEmpty(key)) {
			if (key.equals("text") || key.equals("value")) {
				mElement.setAttribute("text", value);
				mElement.setAttribute("value", value);
				return true;
			}
		}
		return false;
	}

	public void onBindElement(Element element) {

	}

	public Layout onBuildLayout() {
		return mLayout;
	}
	
	protected void onDraw(Canvas canvas) {
		// The non-loop path computes mShowText once per text change, until setRealText resets it
		// to null.
		if (mEffHandler.checkSpecialEffect(TextEffectHandler.Effect.LOOP)) {
			mEffHandler.loop(this,mRealText, getPaint(),getWidth());
		
		}else if(mShowText==null){
				mShowText = mEffectsUtil.applyLineNum(mRealText, this,getWidth(),getHeight());
		}
		super.onDraw(canvas);
	}
		public void setEllipsize(TextUtils.TruncateAt where) {
		mEffectsUtil.setEllipsize(where);
	}

	public void setLineNumber(int len){
		mEffHandler.setLineNum(len);
	}
	
	public boolean setPropertyByName(String key, String value) {
		if (!Utils.isEmpty(key)) {
			if (key.equals("text") || key.equals("value")) {
				setRealText(value);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clearing mShowText makes the next non-loop draw run the line limiting again on the new text.
	 */
	protected void setRealText(String Content) {
		setText(Content);
		mRealText = Content;
		mShowText = null;
		
	}

	public void setScrollDistance(int dis) {

	}

	public void setScrollTimePadding(int timePadding) {

	}
	
	/**
	 * Also has the effects helper update the layout for single-line mode.
	 */
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		mEffectsUtil.setSingleLine(mLayout);
	}

}
