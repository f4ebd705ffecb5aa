/*
 * An Android Animation that leaves the view's matrix and bounds alone. On each frame it
 * interpolates a float between two values and passes it to AlphaUtils.setElementAlpha for a DOM
 * element.
 */
package com.zalnolia.emp;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.w3c.dom.Element;

public class ElementFloatAnimation extends Animation {
    private View view = null;
    private float fromScale = 1f;
    private float toScale = 1f;
    
    private Element element = null;
    
    public ElementFloatAnimation(View view, Element element, float fromScale, float toScale) {
        this.element = element;
        this.view = view;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	
    	// Linear interpolation. Going from 0 to 1, interpolatedTime 0.25 gives 0.25; going from 1
    	// to 0, it gives 0.75.
    	float value = fromScale + (toScale - fromScale) * interpolatedTime;
    	AlphaUtils.setElementAlpha(element, value);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth,
                parentHeight);
    }

    /**
     * Both false, since frames only change the element and never the transformation.
     */
    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
