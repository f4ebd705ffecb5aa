/*
 * Sizes the box like its parent class and then measures how far the children's content runs past
 * the box height. It adds or removes the scroll view on a Div or Table view to match.
 * getScrollYLimit exposes that overflow, which is never negative.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;

import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.gui.atom.Table;

public class ScrollLayout  extends ComplexLayout{
	//Y轴滚动允许上限
	private int scrollY =0;
	public ScrollLayout(int defaultWidth , int defaultHeight) { 
		super(defaultWidth, defaultHeight);
	}	
	
	public void adjustSpace(Rect adjustSpace, Rect tmpSpace) {
		super.adjustSpace(adjustSpace, tmpSpace);
		View view =(View)mElement.getUserData("user_data_view"); 
		if(view !=null){
			//初始化可滚动的大小
			scrollY = (tmpSpace.bottom)-adjustSpace.height();
			
			if (view instanceof Div) {
				if(scrollY>0){
					((Div)view).insertScrollView();	
				}else{
					scrollY =0;
					((Div)view).removeScrollView();	
				}
			}else if(view instanceof Table){
				if(scrollY>0){
					((Table)view).insertScrollView();	
				}else{
					scrollY =0;
					((Table)view).removeScrollView();	
				}
			}
		}
	}
	
	public int getScrollYLimit(){
		return scrollY;
	}	

}
