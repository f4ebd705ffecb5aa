/*
 * Lays out the page body as the root row layout. It sizes itself from the configured body
 * dimensions or from screen metrics, and stretches its view to fill its parent. It also records
 * the heights of top-pinned and bottom-pinned children so that other children can be offset by the
 * pinned top height. getDefaultSpace waits for Screen to publish the app body height, adjustSpace
 * then derives the vertical scroll limit, and reportChildLayout runs once per child, so a
 * top-pinned child must be reported before the siblings that rely on its height.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/****************************************
 * Desc：全局body的布局类
 ****************************************/
public final class BodyLayout extends RowLayout{

    private Body body = null;
    
	private int bodyWidth = 0;
	private int bodyHeight = 0;
	
	private int fixedTop = 0;
	private int fixedBottom = 0;
	
	/**
	 * How far the content extends past the visible height, e.g. used bottom 1500 in a 1200-high
	 * space gives 300; this is negative when the content fits.
	 */
	private int scrollYLimit = 0;
	
	
	public BodyLayout(Body body) {
		super(-2, -2);
		this.body = body;
		setStyle(new BgStyle());
	}
	
	@Override
	public void adjustPosition(Rect space, Rect displaySpace, Rect usedSpace) {
		
	}
	
	@Override
	public void adjustSpace(Rect space, Rect usedSpace){
		scrollYLimit = usedSpace.bottom - space.height();
	}
	
	public int getBodyHeight() {
		return bodyHeight;
	}
	
	public int getBodyWidth() {
		return bodyWidth;
	}
	
	@Override
	public Rect getDefaultSpace(Rect space, Rect displaySpace) {
	    // 等待应用body高度初始化完成
	    synchronized (Screen.mFlag) {
            if (Screen.mAppBodyHeight == 0) {
                try {
                    Screen.mFlag.wait();
                } catch (InterruptedException e) {
                    Utils.printException(e);
                }
            }
        }
        Rect defaultSpace = new Rect();
        // A configured width greater than zero wins; otherwise the full screen width is used, and
        // the same rule applies to the height below.
        int width = ((AndroidEMPBuilder) getEMPRender().getEMPBuilder()).getConfigBodyWidth();
        if (width > 0) {
			bodyWidth = width;
		} else {
			bodyWidth = Screen.mWidth;
		}
        defaultSpace.right = bodyWidth;
        int height = ((AndroidEMPBuilder) getEMPRender().getEMPBuilder()).getConfigBodyHeight();
        if (height > 0) {
			bodyHeight =  height;
		} else {
			// Falls back to the full screen height when the app body height is still zero.
			bodyHeight = (Screen.mAppBodyHeight == 0) ? Screen.mHeight : Screen.mAppBodyHeight;
		}
        defaultSpace.bottom = bodyHeight;
		return defaultSpace;
	}

	public int getFixedBottom() {
		return fixedBottom;
	}

	public int getFixedTop() {
		return fixedTop;
	}
	
	public int getScrollYLimit() {
		return scrollYLimit;
	}
	
	@Override
	public void onApplyStyle(Element user,
			View render, BaleRepository repository) {
		// The background view is resized only for a non-empty rendered rectangle, so a zero-size
		// pass does not shrink it.
		Rect renderSpace = repository.getRect();
		if(renderSpace != null && !renderSpace.isEmpty()){
			body.setBackgroundViewSize(renderSpace.width(), renderSpace.height());
		}
		ViewGroup.LayoutParams params = render.getLayoutParams();
		if (null != params) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			render.requestLayout();
		}
	}
	
	@Override
	public void reportChildLayout(Layout child) {
		super.reportChildLayout(child);
		// A child whose position style is -1 or -2 records its height as the fixed top or fixed
		// bottom, or 0 while it is not visible; -3 is skipped; every other child is shifted by the
		// fixed top known so far, so only siblings reported after the pinned child see its height.
		if(child.containsStyle("position")){
			int sign = (Integer)child.getStyleInBaleRepository("position");
			Rect space = child.getNativeSpace();
			if(sign == -1){
				if(child.getVisibility() == View.VISIBLE){
					setFixedTop(space.height());	
				}else{
					setFixedTop(0);
				}
			}else if(sign == -2){
				if(child.getVisibility() == View.VISIBLE){
					setFixedBottom(space.height());
				}else{
					setFixedBottom(0);
				}
			}else if(sign == -3){
				// 全局定位的子元素不做处理
			}else {
				child.setBodyFixedTop(fixedTop);	
			}
		}else{
			child.setBodyFixedTop(fixedTop);	
		}
	}
		
	public void setFixedBottom(int fixedBottom) {
		this.fixedBottom = fixedBottom;
	}

	public void setFixedTop(int fixedTop) {
		this.fixedTop = fixedTop;
	}

}
