/*
 * Sizes text-bearing controls from their text. When fixSize() is false, getDefaultSpace wraps the
 * element's text attribute to the available width, optionally limited to lineNumber lines, and
 * fits the space to the text plus any checked-state image. When the size is fixed and
 * adjustsFontSize is set, the font size is stepped down until the text fits. Style calls go to an
 * internal FontStyle, and zoom records factors that the next requestLayout applies to the
 * TextView's text size and horizontal scale.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.atom.atomrela.CheckedStatesDrawable;
import com.zalnolia.emp.tool.Utils;

/****************************************
 * Desc：关于文本显示的布局控件,如文本框、按钮等
 ****************************************/
public class FontLayout extends ComplexLayout {

	private FontStyle fontStyle = null;
	public TextView mTextView = null;
	
	/**
	 * Maximum line count; -1 means no limit in fitFontSize, and clipTextLines treats any value of
	 * 0 or less the same way.
	 */
	private int lineNumber = -1;
	private CheckedStatesDrawable checkedStatesDrawable = null;
	
	//是否自动调整字号大小
	private boolean adjustsFontSize = false;
	
	private int minFontSize = 1;
	
	private float zoomX = 1.0F;
	private float zoomY = 1.0F;
	
	public FontLayout(TextView textView, Style style) {
		this(textView, style, -3, -3);
	}
	
	public FontLayout(TextView textView, Style style, int lineNumber) {
		this(textView, style);
		this.lineNumber = lineNumber;
	}
	
	public FontLayout(TextView textView, Style style, int width, int height) {
		super(width, height);
		mTextView = textView;
		// When a style is given, it becomes this layout's style and the FontStyle is attached
		// under it; otherwise the FontStyle is used directly.
		fontStyle = new FontStyle();
		if(null == style){
		    super.setStyle(fontStyle);
		}else{
		    super.setStyle(style);
		    style.setStyle(fontStyle);
		}
	}
	
	public FontLayout(TextView textView, Style style, int width, int height, int lineNumber) {
		this(textView, style, width, height);
		this.lineNumber = lineNumber;
	}
	
	/**
	 * 根据最大行数和宽度调整font的大小.
	 *
	 * @param clipText 进行处理的文本
	 * @param space 可用空间
	 */
	private void fitFontSize(String clipText, Rect space){
		TextView target = new TextView(AndroidEMPBuilder.getActivity(mEMPRender));
		target.setText(clipText);
		// Each pass applies one font size, measures the text at the space width and moves to the
		// next smaller size. The loop continues while the text is taller than the space, or wraps
		// to more lines than lineNumber when there is a limit, until the counter reaches
		// minFontSize; e.g. a styled size of 16 applies 17, 16, 15 and so on.
		int fontSize = Utils.getFontSize(Integer.parseInt(getStyleByName("font-size").replace("px", "")));
		fontSize++;
		boolean isOverLine = false;
		Rect rect = null;
		do{
			fontStyle.setRealFontSize(fontSize);
			fontSize --;
			rect = fontStyle.measureText(target, space.width());
			
			if(lineNumber != -1){
				String[] pars = Utils.getParagraph(clipText, target.getPaint(), space.width());
				isOverLine = (pars.length > lineNumber);
			}
			
		}while((fontSize > minFontSize) && (rect.height() > space.height() || isOverLine));
	}
	
	/**
	 * 截取符合指定行的内容
	 * @param target
	 * @param text
	 * @param space
	 * @return 是否多于一行
	 */
	private boolean clipTextLines(TextView target, String text, Rect space){
		boolean outLine = false;
		// The font style is applied to the scratch view first, so getParagraph wraps with the real
		// paint. Without a positive line limit, or when the text already fits within it, all
		// wrapped lines are joined with newlines; otherwise only the first lineNumber lines are
		// kept. When getParagraph returns null, the text is left as is.
		fontStyle.onApplyStyle(null, target, fontStyle.mBaleRepository);
		String clipText = null;
		String[] pars = Utils.getParagraph(text, target.getPaint(), space.width());
		if(pars != null){
			if(lineNumber <= 0 || lineNumber >= pars.length){
				clipText = "";
				for(int i = 0; i < pars.length - 1; i++){
					clipText += pars[i] + "\n";
				}
				clipText += pars[pars.length - 1];
				outLine = pars.length > 1;
			} else {
				clipText = "";
				for(int i = 0; i < lineNumber; i++){
					int count = (pars[i].length() < 2 ? pars[i].length() : 1);
					clipText += pars[i].substring(count);
				}
				outLine = lineNumber > 1;
			}
		}else {
			clipText = text;
		}
		
		target.setText(clipText);
		return outLine;
	}
	
	/**
	 * 根据文本内容计算所需的空间。
	 * @param text
	 * @param space
	 */
	private void measureTextSpace(String text, Rect space){
	    // Measures on a throwaway TextView and subtracts the checked-state image's width, so the
	    // text wraps in the width that remains.
	    TextView textView = new TextView(AndroidEMPBuilder.getActivity(mEMPRender));
	    Rect targetSpace = new Rect(space);
	    
	    int imageWidth = 0;
	    if (null != checkedStatesDrawable) {
    		imageWidth = checkedStatesDrawable.getTargetWidth();
    		targetSpace.right -= imageWidth;
    	}
	    
    	//用指定的宽剪切换行文本
	    clipTextLines(textView, text, targetSpace);
	    // With a fixed width, only the height changes: it becomes the wrapped text height, or the
	    // image height if that is taller.
	    if (fixWidth()) {
	    	//文本源获取实际所占空间
	    	Rect rect = fontStyle.measureText(textView, targetSpace.width());
	    	if(null != checkedStatesDrawable){
	    		if(rect.height() < checkedStatesDrawable.getTargetHeight()){
	    			rect.bottom = checkedStatesDrawable.getTargetHeight();
	    		}
			}
	    	
			//重排空间
	    	space.bottom = rect.bottom;
	    	
		}else if(fixHeight()){
			//如果只定义了高度，宽度需要根据参数来获取
			if (null != checkedStatesDrawable) {
				// With only the height fixed, the image is first scaled to the CSS height, so its
				// new width is what gets reserved.
				checkedStatesDrawable.updateHeight(getCssScreenHeight(), true);
				imageWidth = checkedStatesDrawable.getTargetWidth();
				targetSpace.right = space.width() - imageWidth;
			}
			// The width becomes the single-line text width plus the image width, but only when the
			// text is narrower than the room left, e.g. 300 available with 120 of text and a
			// 24-wide image gives 144.
			Rect rect =  fontStyle.measureText(textView);
			
			//是否原始的文字所在同行
			if(targetSpace.width() > rect.width()){
				space.right = imageWidth + rect.right;
			}
			
		}else {
		    //文本源获取实际所占空间
			Rect rect =  fontStyle.measureText(textView);
			// With nothing fixed, text wider than the room is measured again wrapped to that
			// width; the height is the larger of the text and image heights, and the width shrinks
			// only when the text is narrower than the room.
			if(targetSpace.width() < rect.width()){
				rect.set(fontStyle.measureText(textView, targetSpace.width()));
			}
			if(null != checkedStatesDrawable){
				if(rect.height() < checkedStatesDrawable.getTargetHeight()){
		    		space.bottom = checkedStatesDrawable.getTargetHeight();
		    	}else{
		    		space.bottom = rect.bottom;
		    	}
			}else{
				space.bottom = rect.bottom;
			}
			if(targetSpace.width() > rect.width()){
				space.right = imageWidth + rect.right;
			}
		}
	}
	
	@Override
	public Rect getDefaultSpace(Rect space, Rect parentSpace){
		Rect defaultSpace = super.getDefaultSpace(space, parentSpace);
		// When fixSize() is false, the text measurement reshapes the space; otherwise the font may
		// be shrunk to fit, or only the image is fitted to the CSS height.
		String text = mElement.getAttribute("text");
		if (!fixSize()) {
			if (null != checkedStatesDrawable) {
				checkedStatesDrawable.updateHeight(defaultSpace.height(), false);
			}

			//没有指定文本框的宽高，重排效果根据内容来定义，不对字号进行处理。
			measureTextSpace(text, defaultSpace);
		} else if (adjustsFontSize) {
			//进行调整字体的大小
			fitFontSize(text, defaultSpace);
		}else if(null != checkedStatesDrawable){
			checkedStatesDrawable.updateHeight(getCssScreenHeight(), true);
	    	
		}
		
		return defaultSpace;
	}
	
	public FontStyle getFontStyle() {
		return fontStyle;
	}
	
	@Override
	public Style getStyle() {
		// Returns the style attached to the FontStyle through setStyle below, not the style held
		// by the superclass.
		return fontStyle.getStyle();
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
		// The Y zoom scales the text size, and the X-to-Y ratio scales the horizontal text scale,
		// e.g. zoomX 2 with zoomY 1 doubles the scale and keeps the size; both factors then return
		// to 1 so repeated layouts do not compound them.
		int textSize = (int) (zoomX == 0 ? 0 : mTextView.getTextSize() * zoomY);
		float factor = zoomY == 0 ? 0 : mTextView.getTextScaleX() * (zoomX / zoomY);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTextView.setTextScaleX(factor);
		zoomX = 1.0F;
		zoomY = 1.0F;
	}
	
	public void setAdjustsFontSize(boolean adjustsFontSize) {
		this.adjustsFontSize = adjustsFontSize;
	}
	
	public void setCheckedStatesDrawable(CheckedStatesDrawable drawable) {
		checkedStatesDrawable = drawable;
	}
	
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	
	public void setMinFontSize(int minFontSize) {
		this.minFontSize = minFontSize;
	}
	
	@Override
	public void setStyle(Style style) {
		// New styles are attached to the FontStyle rather than replacing it as this layout's
		// style.
		fontStyle.setStyle(style);
	}
	
	@Override
	public void zoom(float factorX, float factorY, boolean updateParent) {
		super.zoom(factorX, factorY, updateParent);
		// Held until the next requestLayout applies them to the TextView.
		zoomX = factorX;
		zoomY = factorY;
	}
}
