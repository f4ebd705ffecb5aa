/*
 * Lays out a group of segment elements side by side, splitting one shared display rect into
 * equal-width slices. onSetStyle moves every segment, and requestPosition moves one segment, using
 * the same slice arithmetic. onApplyStyle builds a rounded state background for an InputSegment
 * from normal and active colours. onAdjustStyle loads a title image sized to one slice. The static
 * accessors keep a drawable on a given layout.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zalnolia.emp.RoundedStateDrawable;
import com.zalnolia.emp.SegmentBgCallback;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.atom.InputSegment;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

import org.w3c.dom.Element;

public class SegmentLayout extends SwitchLayout{
	
	private Drawable backgroundDrawable = null;
	
	/**
	 * Default size comes from ControlConfig.InputSegment.DEF_WIDTH and DEF_HEIGHT, converted by
	 * Utils.defaultToScreenPositive.
	 */
	public SegmentLayout(List elements) {
		super(elements, 
				Utils.defaultToScreenPositive(ControlConfig.InputSegment.DEF_WIDTH),
				Utils.defaultToScreenPositive(ControlConfig.InputSegment.DEF_HEIGHT));		
	}
	
	public SegmentLayout(List elements, int defaultWidth , int defaultHeight){
		super(elements, defaultWidth, defaultHeight);
	}

	/**
	 * 设置了titleimg时，按每段的宽、高加载图片
	 */
	public void onAdjustStyle(Element element,BaleRepository localBaleRepository) {
		super.onAdjustStyle(element, localBaleRepository);
		TextView view = (TextView)element.getUserData("user_data_view");
		Layout layout = (Layout)element.getUserData("user_data_style");
		if(view!=null){
			// Integer division gives one slice per element. Example: width 301 over 3 segments
			// gives 100 each.
			int width = layout.getWidth()/mElements.size();
			int height = layout.getHeight();
			if(element.hasAttribute("titleimg")){
				String urlStr = element.getAttribute("titleimg");
				Resources rs = AndroidResources.getInstance();
				// The image loads through a callback that carries this layout, the slice size and
				// the view.
				rs.getStyleImage(urlStr, new SegmentBgCallback(this,width, height, view,rs));
			}
		}
	}

	@Override
	public void onApplyStyle(Element element,View view, BaleRepository localBaleRepository) {
		super.onApplyStyle(element, view, localBaleRepository);
		// Runs only for InputSegment views and only when at least one of the two background
		// colours has been baled.
		if (view instanceof InputSegment
				&& (localBaleRepository.containsKey("background-color_active") || localBaleRepository.containsKey("background-color"))) {
			int[] activeColorAry = (int[])localBaleRepository.get("background-color_active");
			int[] defaultColorAry = (int[])localBaleRepository.get("background-color");	
			InputSegment is = (InputSegment)view;
			//获取兄弟元素
			List brotherLst = is.getBrother();
			//获取本元素在所有兄弟元素中的index，注意，DomTree中的索引是从0开始的，而InputSegment中是从1开始的，因此需要加1
			int index = brotherLst.indexOf(element)+1;
			//初始化选中时的前景色
			int[] activeColorLst = new int[ControlConfig.InputSegment.DEF_ON_TINT_COLOR.length];
			// The defaults are parsed from DEF_ON_TINT_COLOR. An ontintcolor attribute replaces
			// them with three copies of one colour, and activeColorLst[0] becomes the tint passed
			// to RoundedStateDrawable.
			for(int i =0;i<ControlConfig.InputSegment.DEF_ON_TINT_COLOR.length;i++){
				activeColorLst[i] = Utils.getColorFromStr(ControlConfig.InputSegment.DEF_ON_TINT_COLOR[i]);
			}
			if(element.hasAttribute("ontintcolor")){
				int activeTintColor = Utils.getColorFromStr(element.getAttribute("ontintcolor"));
				activeColorLst = new int[]{activeTintColor,activeTintColor,activeTintColor};
			}
			//如果设置了active属性，以该属性值为准
			activeColorAry = activeColorAry==null?activeColorLst:activeColorAry;
			RoundedStateDrawable rsd = new RoundedStateDrawable(
					brotherLst.size(), index, activeColorAry, defaultColorAry,ControlConfig.InputSegment.DEF_CORNER_RADIUS,activeColorLst[0]);
			is.setBackgroundDrawable(rsd);
		}
	}
	
	/**
	 * Each element must already have a view with AbsoluteLayout params. Example: display left 20
	 * and width 300 with 3 segments give x = 20, 120, 220, each 100 wide. The "bottom" style
	 * raises every view to the front.
	 */
	protected void onSetStyle(String styleName) {
		List lst = mElements;
		int size = lst.size();
		Rect rt = getDisplaySpace();
		if (rt != null) {
			int w = rt.width() / size;
			for (int i = 0; i < size; i++) {
				Element element = (Element) mElements.get(i);
				View view = (View) element
						.getUserData("user_data_view");
				// 修改元素位置
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
						.getLayoutParams();
				lp.x = rt.left + i * w;
				lp.width = w;
				lp.y = rt.top;
				lp.height = rt.height();
				if (styleName.equals("bottom")) {
					view.bringToFront();
				}
				view.requestLayout();
			}
		}
	}

	/**
	 * Uses the slice arithmetic of onSetStyle on the rect baled under the null key. Parent border
	 * padding and the fixed body top are subtracted to give coordinates relative to the parent
	 * view.
	 */
	protected void requestPosition(Element element,View view, BaleRepository baleRepository) {
		if (view instanceof InputSegment) {
			int size = mElements.size();
			int i = mElements.indexOf(element);
			Rect rt = baleRepository.getRect(null);
			if (rt != null) {
				int w = rt.width() / size;
				// 修改元素位置
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
						.getLayoutParams();
				lp.x = i * w + rt.left - mParentBorderPaddingLeft;
				lp.width = w;
				lp.y = rt.top - mBodyFixedTop - mParentBorderPaddingTop;
				lp.height = rt.height();
				view.requestLayout();
			}
		}
	}

	/**
	 * Acts only when REFRESH_MYSELF is set. It recomputes the coordinates, bales the display rect
	 * under the null key, then asks the GUI factory to update every segment element.
	 */
	public void requstLayout() {
		if(isEffect(REFRESH_MYSELF)){
			applyCoordinate(mDisplaySpace, getParentSpace(), getUsedSpace());
			baleStyle(mDisplaySpace);
			for (int i = 0; i < mElements.size(); i++) {
				Element element = (Element) mElements.get(i);
				mEMPRender.getGUIFactory().onUpdateElement(element);
			}
		}

	}
	
	public Style setStyleByName(String styleName,String styleValue){
		Style baleStyle = super.setStyleByName(styleName, styleValue);
		if(baleStyle != null)
		{
			return baleStyle;
		}
		else if("background-color".equals(styleName)){
			int normalColor = Utils.getColorFromStr(styleValue);
			// Stores three copies of the parsed colour, the same array shape that onApplyStyle
			// hands to RoundedStateDrawable.
			baleStyle(styleName,new int[]{normalColor,normalColor,normalColor});
		}
		else if("background-color_active".equals(styleName)){
			int activeColor = Utils.getColorFromStr(styleValue);
			baleStyle(styleName,new int[]{activeColor,activeColor,activeColor});			
		}
		else{
			return null;
		}
		return this;
	}
	
	public static Drawable setBackgroundDrawable(SegmentLayout layout,Drawable drawable){
		layout.backgroundDrawable = drawable;
		return drawable;
	}
	
	public static Drawable getBackgroundDrawable(SegmentLayout layout){
		return layout.backgroundDrawable;
	}
	
}
