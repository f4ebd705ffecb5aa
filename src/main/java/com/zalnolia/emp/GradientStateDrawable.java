/*
 * Builds a state-list background from rounded gradient drawables, one each for the normal,
 * disabled, focused and pressed looks. The constructors take either built-in color sets or
 * caller-supplied gradient arrays, plus a corner radius that defaults to 3 default units. Each
 * array becomes a bottom-to-top GradientDrawable with a stroke, and addStates registers them in a
 * fixed order.
 */
package com.zalnolia.emp;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalnolia.emp.tool.Utils;

public class GradientStateDrawable extends StateListDrawable{
	
	public GradientStateDrawable(){
		this(Utils.defaultToScreen(3));
	}
	
	public GradientStateDrawable(int cornerRadius){
		addStates(createStateDrawable(new int[]{0xff2c7be5,0xff2775e3,0xff88b0f7},1,0xff696a69,cornerRadius),
				  createStateDrawable(new int[]{0xffdfdfdf,0xffdedede},1,0xff696a69,cornerRadius),
				  createStateDrawable(new int[]{0xff2c7be5,0xff2775e3,0xff88b0f7},Utils.defaultToScreen(2),0xffeaa524,cornerRadius),
				  createStateDrawable(new int[]{0xff205aa6,0xff1f58a3,0xff6f9bec},1,0xff696a69,cornerRadius));
	}

	public GradientStateDrawable(int[] normol,int[] disable,int[] foucs,int[] pressed){
		this(normol,disable,foucs,pressed,Utils.defaultToScreen(3));
	}
	
	public GradientStateDrawable(int[] normol,int[] disable,int[] foucs,int[] pressed,int cornerRadius){
		addStates(createStateDrawable(normol,1,0xff696a69,cornerRadius),
				  createStateDrawable(disable,1,0xff696a69,cornerRadius),
				  createStateDrawable(foucs,Utils.defaultToScreen(2),0xffeaa524,cornerRadius),
				  createStateDrawable(pressed,1,0xff696a69,cornerRadius));
	}
	
	/**
	 * density is the stroke width in pixels: 1 for most states and 2 default units for the focused
	 * one.
	 */
	private Drawable createStateDrawable(int[] colors,int density,int stokeColor,int cornerRadius){
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		gradientDrawable.setCornerRadius(cornerRadius);
		gradientDrawable.setStroke(density, stokeColor);
		return gradientDrawable;
	}

	/**
	 * StateListDrawable uses the first entry whose state set matches, so order matters. An enabled
	 * view in a window without focus shows the normal drawable even when pressed. Disabled is
	 * checked before pressed, pressed before focused, and the empty set at the end catches
	 * everything else.
	 */
	private void addStates(Drawable normalDrawable,Drawable disableDrawable,Drawable focusedDrawable,Drawable pressedDrawable){
		addState(new int[]{-android.R.attr.state_window_focused ,android.R.attr.state_enabled}, normalDrawable);
		addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
		addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
		addState(new int[]{android.R.attr.state_focused,android.R.attr.state_enabled}, focusedDrawable);
		addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
		addState(new int[]{android.R.attr.state_focused},focusedDrawable);  
		addState(new int[]{},normalDrawable);
	}
	
}
