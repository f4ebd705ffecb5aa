/*
 * A layout that takes no space and does nothing: it reports an empty default size, leaves
 * positions and used space untouched, and applies no style to its view.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;

import com.zalnolia.emp.dom.BaleRepository;

import org.w3c.dom.Element;

/**
 * 不占空间、不做布局的layout对象.
 */
public class EmptyLayout extends Layout {

	@Override
	public void adjustPosition(Rect space, Rect displaySpace, Rect usedSpace) {
		
	}
	
	@Override
	public void adjustSpace(Rect space, Rect usedSpace){
		
	}
	
	@Override
	public Rect getDefaultSpace(Rect space, Rect parentSpace) {
		return new Rect();
	}
	
	@Override
	public void onApplyStyle(Element user, View render, BaleRepository repository) {
	}

}
