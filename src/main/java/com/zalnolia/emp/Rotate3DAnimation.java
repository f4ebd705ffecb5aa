package com.zalnolia.emp;

import android.graphics.Camera;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 用camera来做X，Y，Z轴的三维旋转
 */
public class Rotate3DAnimation extends Animation {
	
	public enum Axis {
		X, Y, Z;
	}
	
    private float fromDegrees;
    private float toDegrees;
    private float pivotX;
    private float pivotY;
    private float pivotXValue;
    private float pivotYValue;
    private boolean reverse;
    private float depth;
    private Axis axis;
    private int pivotType;
    private Camera camera = null;

    /**
     * @param fromDegrees the start angle of the 3D rotation 这里的旋转，指的是绕着其中一条轴
     * @param toDegrees the end angle of the 3D rotation
     * @param centerX the X center of the 3D rotation, relative to the view's width
     * @param centerY the Y center of the 3D rotation, relative to the view's height
     * @param axis the axis to rotate around
     */
    public Rotate3DAnimation(float fromDegrees, float toDegrees,
    		float centerX, float centerY, Axis axis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXValue = centerX;
        this.pivotYValue = centerY;
        // centerX and centerY are fractions of the view's own size, so 0.5 means its middle.
        this.pivotType = Animation.RELATIVE_TO_SELF;
        this.reverse = false;
        // With depth 0 the Z translate below does nothing; only a nonzero depth pushes the view
        // back.
        this.depth = 0;
        this.axis = axis;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // save and restore keep each frame starting from an untransformed camera.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        // A null axis gives no rotation, only the pivot shift.
        if (Axis.Y.equals(axis)) {
            camera.rotateY(degrees);
        } else if (Axis.X.equals(axis)) {
            camera.rotateX(degrees);
        } else if (Axis.Z.equals(axis)) {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(t.getMatrix());
        camera.restore();

        // The camera turns around the origin; shifting by minus the pivot before and back after
        // turns it around the pivot. A 200 px wide view with centerX 0.5 pivots at x 100.
        t.getMatrix().preTranslate(-pivotX, -pivotY);
        t.getMatrix().postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Pixel pivots need the view size, so they are resolved here and not in the constructor.
        this.pivotX = resolveSize(pivotType, pivotXValue, width, parentWidth);
        this.pivotY = resolveSize(pivotType, pivotYValue, height, parentHeight);
    }
}
