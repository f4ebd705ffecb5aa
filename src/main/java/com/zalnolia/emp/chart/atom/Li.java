/*
 * Holds a plot item's position, size, color, gradient shader and Progid as plain fields that other
 * code sets and reads back; nothing here draws them. It uses a PlotEmptyLayout, and touch events
 * go straight to the Div handling.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zalnolia.emp.chart.chartrela.Progid;
import com.zalnolia.emp.chart.layout.PlotEmptyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;

public class Li extends Div{
	
	private int mLiX = 0;
	private int mLiY = 0;
	private int mLiWidth = 0;
	private int mLiHeight = 0;
	private int mLiColor = 0;
	private Shader mLiShader = null;	//渐变色块
	private Progid mLiProgid = null;
	
	public Li(Context context) {
		super(context);
	}
	
	public int getLiX() {
		return mLiX;
	}
	
	public void setLiX(int liX) {
		mLiX = liX;
	}
	
	public int getLiY() {
		return mLiY;
	}
	
	public void setLiY(int liY) {
		mLiY = liY;
	}
	
	public int getLiWidth() {
		return mLiWidth;
	}
	
	public void setLiWidth(int liWidth) {
		mLiWidth = liWidth;
	}
	
	public int getLiHeight() {
		return mLiHeight;
	}
	
	public void setLiHeight(int liHeight) {
		mLiHeight = liHeight;
	}
	
	public int getLiColor() {
		return mLiColor;
	}
	
	public void setLiColor(int liColor) {
		mLiColor = liColor;
	}
	
	public Shader getLiShader() {
		return mLiShader;
	}
	
	public void setLiShader(Shader liShader) {
		mLiShader = liShader;
	}
	
	public Progid getProgid() {
		return mLiProgid;
	}
	
	public void setLiProgid(Progid liProgid) {
		mLiProgid = liProgid;
	}
	
	/**
	 * Builds the Progid from a filter string through Progid.createProgid, replacing any Progid set
	 * before.
	 */
	public void setLiProgid(String filter) {
		mLiProgid = Progid.createProgid(filter);
	}

	@Override
	public Layout onBuildLayout() {
		return new PlotEmptyLayout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
