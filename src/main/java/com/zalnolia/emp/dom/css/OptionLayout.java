/*
 * Layout for a single select option whose style values are collected by the select keyboard helper
 * rather than applied to the text view. The adjust and apply hooks do nothing, and setStyleByName
 * converts color, size, alignment, weight and style into ints or booleans for the helper.
 * superSetStyleByName reaches the inherited FontLayout handling directly.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.atom.Option;
import com.zalnolia.emp.gui.atom.keyboard.helper.SelectKeyboardHelper;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class OptionLayout extends FontLayout {

	SelectKeyboardHelper mSelectKeyboardHelper = null;
	
	public OptionLayout(TextView pView, Style pParent, SelectKeyboardHelper pSelectKeyboardHelper) {
		super(pView, pParent);
		mSelectKeyboardHelper = pSelectKeyboardHelper;
	}

	@Override
	public void adjustPosition(Rect letLayoutRect, Rect parentRect,
							   Rect parentUsedRect) {
	     // The used rectangle's right edge becomes the larger of this option's width and the used
	     // width, and its bottom the lower of the two bottoms, so options accumulate downward.
	     parentUsedRect.right = Math.max(letLayoutRect.width(), parentUsedRect.width());
	     parentUsedRect.bottom = Math.max(letLayoutRect.bottom, parentUsedRect.bottom);
	}

	@Override
    public void onAdjustStyle(Element pXmlElement, BaleRepository pDifferent) {
        // 选项不在此处理样式
    }

	@Override
    public void onApplyStyle(Element pXmlElement, View pView, BaleRepository pDifferent) {
        // 选项不在此处理样式
    }

    @Override
    public Style setStyleByName(String pKey, String pValue) {
        // Values are forwarded only when the helper accepts option styles for this option; keys
        // not listed are ignored.
        if (mSelectKeyboardHelper.isSetOptStyle((Option)mTextView)) {
        	if (pKey.equalsIgnoreCase("color")) {
        		int color = Utils.getColorFromStr(pValue);
        		mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, color);
        	}else if (pKey.equalsIgnoreCase("font-size")) {
        		int fontSize = Utils.getFontSize(pValue);
        		mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, fontSize);
			}else if (pKey.equalsIgnoreCase("text-align")) {
				// Unknown horizontal values fall back to LEFT; unknown vertical values below fall
				// back to CENTER_VERTICAL.
				int textAlign = Gravity.LEFT;
				if ("center".equals(pValue)) {
					textAlign = Gravity.CENTER;
				}else if("right".equals(pValue)){
					textAlign = Gravity.RIGHT;					
				}else if("left".equals(pValue)){
					textAlign = Gravity.LEFT;
				}				
				mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, textAlign);
			}else if (pKey.equalsIgnoreCase("text-valign")) {
				int textVAlign = Gravity.CENTER_VERTICAL;

				if ("middle".equals(pValue)) {
					textVAlign = Gravity.CENTER_VERTICAL;
				}else if("top".equals(pValue)){
					textVAlign = Gravity.TOP;
				}else if("bottom".equals(pValue)){
					textVAlign = Gravity.BOTTOM;					
				}
				
				mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, textVAlign);
			}else if (pKey.equals("font-weight")) {				
				boolean isBold = pValue.equalsIgnoreCase("bold");
				mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, isBold);
			}else if (pKey.equals("font-style")) {
				boolean isItalic = pValue.equalsIgnoreCase("italic");
				mSelectKeyboardHelper.setStyleIntoBaleRepository(pKey, isItalic);
			}
		}
        
		// Always null, so callers treat every key as not handled by a style object.
		return null;
	
    }
    
    public Style superSetStyleByName(String pKey, String pValue) {
    	return super.setStyleByName(pKey, pValue);
	}
}
