/*
 * Holds one element's style values in a BaleRepository together with a bit mask of effect flags,
 * and chains to a parent style. applyStyle and reAdjustStyleAndProperty walk the chain parent
 * first, so this style's values are applied last. Lookups and setStyleByName fall through to the
 * parent, and give null at the end of the chain.
 */
package com.zalnolia.emp.dom.css;

import android.view.View;

import com.zalnolia.emp.dom.BaleRepository;

import org.w3c.dom.Element;

/**
 * 本类用于描述一个样式表
 */
public abstract class Style{

	protected BaleRepository mBaleRepository = new BaleRepository();
	/**
	 * Bit mask built from the constants below. setEffect adds bits, clearEffect removes them and
	 * isEffect tests them.
	 */
	private int effects =0;
	
	private Style parentStyle = null;
	
	public static final int REFRESH = 2;
	public static final int REFRESH_MYSELF = 1;
	public static final int REFRESH_BROTHER = 4;
	public static final int STYLE_COPY = 8;

	public static final int STYLE_USE = 16;
	public static final int ADJUST_ALIGN = 32;
	
	
	/**
	 * 先应用引用的style，再应用本style
	 */
	public final synchronized void applyStyle(Element element,View view) {
		if(parentStyle!=null)
			parentStyle.applyStyle(element, view);
		// Values are applied only once baleStyle has set STYLE_USE; changeStyle stores a value
		// without setting it.
		if(isEffect(STYLE_USE))
		{
			onApplyStyle(element ,view,mBaleRepository);
		}
	}
	
	/**
	 * 以null为键存入样式
	 */
	public final void baleStyle(Object style){
		baleStyle(null, style);
	}	
	
	public final synchronized void baleStyle(String styleName,Object style){
		mBaleRepository.put(styleName, style);
		setEffect(STYLE_USE);
	}
	
	
	public final synchronized void changeStyle(String styleName,Object styleValue){
		mBaleRepository.put(styleName, styleValue);	
	}
	
	public void clearEffect(int beCacelcedEffect){
		effects&=~beCacelcedEffect;
	}
	
	public boolean containsStyle(String styleName){
		return mBaleRepository.containsKey(styleName);
	}
	
	public final synchronized void reAdjustStyleAndProperty(Element element){
		if(parentStyle!=null)
			parentStyle.reAdjustStyleAndProperty(element);
		onAdjustStyle(element ,mBaleRepository);
	}

	public abstract void onAdjustStyle(Element element ,BaleRepository localBaleRepository);
	//子类的特有的方法
	public abstract void onApplyStyle(Element element ,View view ,BaleRepository localBaleRepository);

	/**
	 * Searches only the parent chain, not this style. The class must match exactly, so subclasses
	 * are not matched.
	 */
	public Style findStyle(Class styleClass){
		if(parentStyle!=null){
			if(parentStyle.getClass().equals(styleClass)){
				return parentStyle;
			}
			else
				return parentStyle.findStyle(styleClass);
		}
		else
			return null;
	}
	
	public String getDefaultStyleByName(String name) {
		if(parentStyle==null)
			return null;
		else 
			return parentStyle.getDefaultStyleByName(name);
	}
	
	public String getIllegalStyleByName(String styleName){
		if(parentStyle==null)
			return null;
		else
			return parentStyle.getIllegalStyleByName(styleName);
	}
	
	public Style getStyle() {
		return parentStyle;
	}
	
	public Object getStyleInBaleRepository(String styleName){
		return mBaleRepository.containsKey(styleName)?mBaleRepository.get(styleName):null;
	}
	
	public boolean isEffect(int compareEffect){
		// True if any of the given bits is set. Example: effects 3 tested with 2 gives true.
		return (effects&compareEffect)>0;
	}
	
	public boolean isFixed() {
		// A position value of -1 or -2 counts as fixed; -3 counts as floating in isFloatView.
		return mBaleRepository.containsKey("position")&&(mBaleRepository.getInt("position")==-1
				||mBaleRepository.getInt("position")==-2);
	}
	
	public boolean isFloatView() {
		return mBaleRepository.containsKey("position")&&(mBaleRepository.getInt("position")==-3);
	}
	
	public void setEffect(int addedEffect){
		effects|=addedEffect;
	}
	
	public void setStyle(Style style) {
		this.parentStyle = style;
	}
	
	public Style setStyleByName(String styleName, String styleValue) {
		if(parentStyle==null)
			return null;
		else
			return parentStyle.setStyleByName(styleName, styleValue);
	}


}
