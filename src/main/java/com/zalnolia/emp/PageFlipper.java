/*
 * A ViewFlipper that brings a new page in with a directional animation and then hands that page
 * over to its own parent. setAnimationDirection loads the matching in and out animations.
 * addPageView adds a page with the out animation. showPageWithAnimation adds the new page with the
 * in animation and remembers it as pending. When that animation ends, the listener detaches the
 * flipper from its parent, adds the pending page to that parent, and, if a page listener is set,
 * queues a PageChangeTask on the render's pool. setAnimationDirection has to run before
 * showPageWithAnimation, which reads the view's animation back with getAnimation.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.Utils;

public class PageFlipper extends ViewFlipper{

	private Context context = null;
	private EMPRender render = null;
	/**
	 * The page given to showPageWithAnimation, moved out of the flipper when its animation ends.
	 */
	private View pendingView = null;
	private AnimationEndListener animationListener = null;
	
	private Animation outAnimation = null, inAnimation = null;
	/**
	 * Package-private so PageChangeTask can reach it through AnimationEndListener.getFlipper.
	 */
	Compose.OnPageListener pageListener;
	
	public PageFlipper(Context context) {
		super(context);
		this.context = context;
		this.setWillNotDraw(true);
		this.setWillNotCacheDrawing(true);
		animationListener = new AnimationEndListener();
	}
	
	/**
	 * Each of the values 4, 5, 6 and 7 loads a pair of anim resources, an entering page and the
	 * opposite exit; any other value leaves both fields as they were and only reapplies them.
	 */
	public void setAnimationDirection(int direction){
		switch(direction){
		case 4:{
			inAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_left_in", "anim"));
			outAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_right_out", "anim"));
			break;
		}
		case 5:{
			inAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_right_in", "anim"));
			outAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_left_out", "anim"));
			break;
		}
		case 6:{
			inAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_up_in", "anim"));
			outAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_down_out", "anim"));
			break;
		}
		case 7:{
			inAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_down_in", "anim"));
			outAnimation = AnimationUtils.loadAnimation(context, Utils.getResourcesId(context, "page_up_out", "anim"));
			break;
		}
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}
	
	public void addPageView(View view){
		// Detaching from a previous parent first avoids the exception ViewGroup.addView throws for
		// a view that already has one.
		if(null != view && null != view.getParent())
			((ViewGroup) view.getParent()).removeView(view);
		view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		view.setAnimation(outAnimation);
		addView(view);
	}
	
	public void setRender(EMPRender render){
		this.render = render;
	}
	
	public void setPageListener(Compose.OnPageListener listener) {
		pageListener = listener;
	}
	
	public void showPageWithAnimation(View view){
		pendingView = view;
		if(null != view && null != view.getParent())
			((ViewGroup) view.getParent()).removeView(view);
		view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		view.setAnimation(inAnimation);
		// getAnimation returns the in animation just set, and the listener on it drives the
		// handover in onAnimationEnd.
		view.getAnimation().setAnimationListener(animationListener);
		addView(view);	
	}

	/**
	 * Inner class, so it reads pendingView, render and pageListener from the enclosing flipper.
	 */
	class AnimationEndListener implements Animation.AnimationListener{

		PageFlipper getFlipper() {
			return PageFlipper.this;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// move the new page out of this flipper into the flipper's own parent
			if(null != PageFlipper.this.pendingView){
				// At this point the pending page's parent is expected to be the PageFlipper it was
				// added to.
				PageFlipper viewGroup = (PageFlipper) pendingView.getParent();
				if(null != viewGroup){
					ViewParent parent = viewGroup.getParent();
					if(null != parent){
						// removeAllViews also detaches the pending page from the flipper, which
						// lets the outer parent accept it with addView.
						pendingView.setAnimation(null);
						viewGroup.removeAllViews();
						((ViewGroup) parent).removeView(viewGroup);
						((ViewGroup) parent).addView(pendingView);
					}
				}
			}
			try {
				if(pageListener != null) {
					// The listener call runs on the render's task pool rather than on the UI
					// thread that delivers animation callbacks.
					render.runTask(new PageChangeTask(this,0));
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
	}
}
