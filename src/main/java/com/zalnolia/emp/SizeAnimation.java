/*
 * An Android Animation that resizes a view by rewriting its layout params on each frame,
 * interpolating width and height from start to end values.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zalnolia.emp.tool.Utils;

public class SizeAnimation extends Animation {
    private View view = null;
    private int fromWidth = 0;
    private int fromHeight = 0;
    private int toWidth = 0;
    private int toHeight = 0;

    public SizeAnimation(View view, float fwidth, float fheight, float twidth,
    	    float theight) {
    	this.view = view;
    	// Sizes are truncated to whole pixels once, so 10.9 becomes 10.
    	this.fromWidth = (int)fwidth;
    	this.toWidth = (int)twidth;
    	this.fromHeight = (int)fheight;
    	this.toHeight = (int)theight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// At interpolatedTime 0.5, going from 100 to 300 gives 200.
    	int cw = (int)( fromWidth + (toWidth - fromWidth) * interpolatedTime );
    	int ch = (int)( fromHeight + (toHeight - fromHeight) * interpolatedTime );
    	// Any failure, such as the view having no layout params, is printed and that frame is
    	// skipped.
    	try {
    		ViewGroup.LayoutParams ps = view.getLayoutParams();
    		ps.width = cw;
    		ps.height = ch;
    		view.setLayoutParams(ps);
    		view.invalidate();
		} catch (Exception e) {
			Utils.printException(e);
		}
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth,
                parentHeight);
    }

}
