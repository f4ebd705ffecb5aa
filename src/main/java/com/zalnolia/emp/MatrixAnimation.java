/*
 * An Android Animation that changes a view's transformation matrix, optionally skewing it by
 * angles given in degrees and interpolating a 3x3 matrix about a pivot point. setMatrices must run
 * first to supply the matrices and pivot. The skew fields are set directly, since no setter for
 * them is shown.
 */
package com.zalnolia.emp;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation {
    public float fromMatrix[];
    public float toMatrix[];
		boolean skewEnabled;
		float fromSkewX;
		float fromSkewY;
		float toSkewX;
		float toSkewY;
		float pivotX;
		float pivotY;
		public void setMatrices(float[] matrix1, float[] matrix2, float _pivotX, float _pivotY) {
			fromMatrix = matrix1;
			// A null start matrix becomes the identity, so the animation then moves from no
			// transform to toMatrix.
			if(fromMatrix == null) {
				fromMatrix = new float[] {1,0,0,
										  0,1,0,
										  0,0,1};
			}
			toMatrix = matrix2;
			pivotX = _pivotX;
			pivotY = _pivotY;
		}
		
		boolean endSkewX = false;
		boolean endSkewY = false;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix m = t.getMatrix();
        
        if(skewEnabled) {
			// 2π·deg/360 turns degrees into radians. The tangent is the shear factor
			// Matrix.postSkew takes, so 45° gives a factor of 1.
			float fromTanX = (float) Math.tan(2 * Math.PI * fromSkewX / 360);
			float toTanX = (float) Math.tan(2 * Math.PI * toSkewX / 360);
			float fromTanY = (float) Math.tan(2 * Math.PI * fromSkewY / 360);
			float rangeSkewX = fromTanX + (toTanX - fromTanX) * interpolatedTime; 
			// The same interpolation as for X, just written in a different order.
			float rangeSkewY = ((float) Math.tan(2 * Math.PI * toSkewY / 360) - fromTanY) * interpolatedTime + fromTanY;
			m.postSkew(rangeSkewX, rangeSkewY, pivotX, pivotY);
			
			// On the final frame, the end flags add a skew whose factor is tan(π/2) on the flagged
			// axes, and the target skew on any axis that is not flagged.
			if(interpolatedTime == 1f) {
				if (endSkewX && endSkewY) {
					m.postSkew((float) Math.tan(Math.PI / 2), (float) Math.tan(Math.PI / 2), pivotX, pivotY);
				}else if(endSkewX){
					m.postSkew((float) Math.tan(Math.PI / 2), (float) Math.tan(2 * Math.PI * toSkewY / 360), pivotX, pivotY);
				}else if(endSkewY){
					m.postSkew((float) Math.tan(2 * Math.PI * toSkewX / 360), (float) Math.tan(Math.PI / 2), pivotX, pivotY);
				}
			}
		}
        
        if(toMatrix != null) {
			float [] rangeMatrix = new float[]{1,0,0,
											   0,1,0,
											   0,0,1};
			for(int i = 0; i < toMatrix.length; i++) {
				// Entry-wise linear interpolation. Any entries beyond toMatrix.length keep their
				// identity values.
				rangeMatrix[i] = fromMatrix[i] + (toMatrix[i] - fromMatrix[i]) * interpolatedTime;
			}
			m.setValues(rangeMatrix);
			// Translating by minus the pivot before and plus the pivot after makes the transform
			// act about the pivot. With a scale of 2 and pivot (10,10), the point (10,10) stays
			// where it is.
			m.preTranslate(-pivotX, -pivotY);
			m.postTranslate(pivotX, pivotY);
		}
    }

}
