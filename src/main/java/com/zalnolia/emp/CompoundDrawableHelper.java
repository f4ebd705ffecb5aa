/*
 * Sets a TextView's four compound drawables. When the current thread has id 1 the change runs
 * directly; otherwise a CompoundDrawablesTask is posted to the activity's UI thread. Both paths
 * end in applyCompoundDrawables. A separate static counter is also kept here.
 */
package com.zalnolia.emp;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.tool.ControlConfig;

public class CompoundDrawableHelper {
	
	private static int counter = 0;
	
	static int nextCount(){
		// Pre-increment, so the first call after resetCounter returns 1.
		return ++counter;
	}
	
	public static void resetCounter(){
		counter = 0;
	}
	
	public static void setCompoundDrawables(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom){
		if (Thread.currentThread().getId() == 1) {
			applyCompoundDrawables(left, top, right, bottom, textView);
		}else{
			AndroidEMPBuilder.getActivity(
					AndroidResources.getInstance().getEMPRender()).runOnUiThread(
							new CompoundDrawablesTask(left, top, right, bottom, textView));
		}
	}
	
	static void applyCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom, TextView textView){
		// For an InputText whose default left padding is zero, a left drawable clears the left
		// padding, while a null left drawable keeps the current padding.
		if (textView instanceof InputText 
				&& ControlConfig.InputText.DEF_PADDING_LEFT == 0) {
			textView.setPadding(left != null ? 0 : textView.getPaddingLeft(), 
			       		   		textView.getPaddingTop(), 
			       		   		textView.getPaddingRight(), 
			       		   		textView.getPaddingBottom());
		}
		// setCompoundDrawables uses each drawable's existing bounds, so callers must have set
		// them.
		textView.setCompoundDrawables(left, top, right, bottom);
	}
}
