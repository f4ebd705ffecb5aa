/*
 * Places one element inside a row flow and sizes its box. adjustPosition moves the element's rect
 * next to the space its siblings already use, or wraps it to a new row. It records each row's
 * bounding rect in the parent layout's row list, which the siblings share. adjustSpace shrinks the
 * box to its children when no width or height is set, and getDefaultSpace gives the starting size.
 * A width or height of -1 means no CSS value was set; setStyleByName fills these values in from
 * the width and height styles.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 行流布局：子元素按水平方向依次排列，放不下或要求换行时转到下一行。
 */
public class RowLayout extends Layout {
	/** 默认宽度 */
	protected int mDefaultWidth = -3;
	/** 默认高度 */
	protected int mDefaultHeight = -3;
	/**
	 * -1 means no CSS width or height has been set. Otherwise the value is in screen units from
	 * Utils.defaultToScreen; fixWidth and fixHeight test for -1.
	 */
	protected int mWidth = -1;
	protected int mHeight = -1;
	public RowLayout(int defaultWidth , int defaultHeight ) {
		super();
		mDefaultWidth = defaultWidth;
		mDefaultHeight = defaultHeight;
	}

	/**
	 * Moves currentLayoutSpace in place and grows usedSpace, which the caller passes on to the
	 * next sibling. Example of a wrap: parent width 300, usedSpace.right 200, spacing 10, element
	 * width 100, right margin 0 gives 310 > 300, so the element goes to the left margin, below
	 * usedSpace.bottom.
	 */
	public void adjustPosition(Rect currentLayoutSpace, Rect parentLayoutSpace,
			Rect usedSpace) {
		//currentLayoutSpace代表本block的space，leftRect为当前所在的行块
		Rect leftRect;
		ArrayList childRowBlockArray;
		if(mParentLayout == null)//无父布局时新建行块列表
		{
			childRowBlockArray = new ArrayList();
			leftRect = new Rect();
		}
		else//否则取父布局的最后一个行块
		{
			// The list belongs to the parent, so rows added here are seen by later siblings.
			// leftRect is the stored row rect itself, so the changes made to it below update that
			// row in the list.
			childRowBlockArray = mParentLayout.getChildRowBlocks();
			// Set to the row count and incremented when a new row opens, so it ends as the 1-based
			// number of this element's row.
			mLineNumber = childRowBlockArray.size();
			if(mLineNumber!=0)
			{
				leftRect = (Rect)childRowBlockArray.get(childRowBlockArray.size()-1);
			}
			else
			{
				leftRect = new Rect();
			}
			
		}
			
		//尚未放置任何元素，放在起始位置
		if(usedSpace.bottom == 0 && usedSpace.right == 0)
		{			
			currentLayoutSpace.offsetTo(mMarginRect.left, mMarginRect.top);
			// usedSpace is reset to this element alone when a row starts. Later same-row unions
			// keep its bottom at the tallest element, and the next wrap starts below that bottom.
			usedSpace.set(currentLayoutSpace);	
			mLineNumber++;
			childRowBlockArray.add(new Rect(currentLayoutSpace));
		}
		else if (usedSpace.right +mSpacingX + currentLayoutSpace.width()+mMarginRect.right> parentLayoutSpace.width()) {
			//说明越界了，放在下一行
			currentLayoutSpace.offsetTo(mMarginRect.left, usedSpace.bottom + mSpacingY);
			usedSpace.set(currentLayoutSpace);
			
			mLineNumber++;
			childRowBlockArray.add(new Rect(currentLayoutSpace));
		} 
		else {
			Element previousElement = ElementNavigator.previousElement(mElement);
			//前一个元素要求下一个控件换行
			if(previousElement!=null&& ((Layout) previousElement.getUserData("user_data_style")).mIsNextControlNewLine){
				currentLayoutSpace.offsetTo(mMarginRect.left, usedSpace.bottom + mSpacingY);
				usedSpace.set(currentLayoutSpace);
				
				mLineNumber++;
				childRowBlockArray.add(new Rect(currentLayoutSpace));
			}
			else {
				//放在同一行，接在已用空间的右边
				currentLayoutSpace.offsetTo(usedSpace.right +mSpacingX, usedSpace.top);	 
				usedSpace.union(currentLayoutSpace);			
				
				//按当前行块的宽、高是否为0分别合并
				if(leftRect.width()==0&&leftRect.height()==0)
				{
					leftRect.union(currentLayoutSpace);
				}
				else
				{
					if(leftRect.width()==0)
					{
						leftRect.left = currentLayoutSpace.left;
						leftRect.right = currentLayoutSpace.right;
						//取较小的top作为top
						leftRect.top = Math.min(leftRect.top, currentLayoutSpace.top);
						//取较大的bottom作为bottom
						leftRect.bottom= Math.max(leftRect.bottom, currentLayoutSpace.bottom);
						
					}
					else if(leftRect.height()==0)
					{
						leftRect.top = currentLayoutSpace.top;
						leftRect.bottom = currentLayoutSpace.bottom;
						//取较小的left作为left
						leftRect.left= Math.min(leftRect.left, currentLayoutSpace.left);
						//取较大的right作为right
						leftRect.right= Math.max(leftRect.right, currentLayoutSpace.right);
					}
					else
					{
						leftRect.union(currentLayoutSpace);
					}
				}
			}
			
		}
		

	}

	/**
	 * Shrink-wraps only an axis with no CSS size and a default of -3; width is also skipped when
	 * mHasRightChild is set. Example: left 10, children right 120, right padding 5 gives right
	 * 135. Without children the size becomes 0.
	 */
	public void adjustSpace(Rect adjustSpace, Rect tmpSpace) {
		if(!fixWidth() && mDefaultWidth == -3 && !mHasRightChild){
			//无子控件时宽为0
			if(tmpSpace.width()==0){
				adjustSpace.right = adjustSpace.left;
			}
			else
				adjustSpace.right = adjustSpace.left + tmpSpace.right + mPaddingRect.right;
		}
		if(!fixHeight() && mDefaultHeight == -3){
			//tmpSpace.bottom为子控件的bottom坐标
			if(tmpSpace.height()==0){
				adjustSpace.bottom = adjustSpace.top;
			}
			else
				adjustSpace.bottom = adjustSpace.top + tmpSpace.bottom + mPaddingRect.bottom;
		}
	}
	
	public boolean fixDefaultHeight() {
		// True only when the default height is a concrete value rather than -2 or -3.
		return !(mDefaultHeight == -2 || mDefaultHeight == -3);
	}
	
	public boolean fixHeight() {
		return mHeight != -1;
	}
	
	public boolean fixSize() {
		return fixWidth() && fixHeight();
	}
	
	public boolean fixWidth() {
		return mWidth != -1;
	}
	
	protected boolean fixmHeight() {
		return fixHeight() || mHeight != -1;
	}
	
	public int getCssScreenHeight(){
		return mHeight == -1 ? 0 : mHeight;
	}
	
	public int getCssScreenWidth(){
		return mWidth == -1 ? 0 : mWidth;
	}
	
	/**
	 * Returns a rect at the origin. The CSS size wins; a default of -2 or -3 fills the parent less
	 * margins; otherwise the default value itself is used. Example: parent width 320 with margins
	 * 10 and 10 gives 300.
	 */
	public Rect getDefaultSpace(Rect parentLayoutSpace, Rect tmpSpace) {
		Rect space = new Rect();
		space.right = mDefaultWidth;
		if(fixWidth()){
			space.right = getCssScreenWidth();
		}
		else if(mDefaultWidth == -2 || mDefaultWidth == -3){
			space.right = parentLayoutSpace.width()-mMarginRect.left-mMarginRect.right;
		}
		
		space.bottom = mDefaultHeight;
		if(fixHeight()){
			space.bottom = getCssScreenHeight();
		}
		else if(mDefaultHeight == -2 || mDefaultHeight == -3){
			space.bottom = parentLayoutSpace.height()-mMarginRect.top-mMarginRect.bottom;
		}
		return space;
	}
	
	public String getStyleByName(String styleName) {
		String result = null;
		if ("height".equals(styleName)) {
			// Reports the displayed size converted back with Utils.screenToDefault, or 0px before
			// any display space exists. Other names fall through to super.
			result = (mDisplaySpace != null ? Utils.screenToDefault(mDisplaySpace.height()) : 0) + "px";
			
		} else if ("width".equals(styleName)) {
			result = (mDisplaySpace != null ? Utils.screenToDefault(mDisplaySpace.width()) : 0) + "px";
			
		
		}
		return Utils.isEmpty(result) ? super.getStyleByName(styleName) : result;
	}

	
	/**
	 * The parent chain is asked first. The method returns this when width or height was handled
	 * here and null for unknown names, so callers can tell whether the style was taken.
	 */
	public Style setStyleByName(String styleName, String styleValue) {
		Style returnSlt = super.setStyleByName(styleName, styleValue);
		if(returnSlt!=null)
		{
			return returnSlt;
		}
		else if(styleName.equals("width"))
		{
			mWidth = Utils.defaultToScreen(styleValue);
			setEffect(REFRESH);
		}
		else if(styleName.equals("height"))
		{
			mHeight = Utils.defaultToScreen(styleValue);
			setEffect(REFRESH);
		}
		else {
			return null;
		}
		return this;
	}
	
}
