/*
 * A ListView styled entirely in code, with a layered gradient background, a gradient selector, and
 * no scrollbar or fading edge, that highlights one row chosen through setSelectedIndex. It
 * registers itself as its own scroll listener. Each onScroll call then repaints the visible child
 * views: the child at the selected adapter position gets the highlight color and every other child
 * is set transparent.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalnolia.emp.tool.Utils;

public class ColoredListView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Adapter position of the highlighted row; onScroll compares it against the child index,
	 * offset by the first visible position when the list scrolls.
	 */
	private int selectedIndex = 0;

	public ColoredListView(Context context) {
		super(context);
		setupBackground();
		setupAppearance();
		// Calls the superclass directly so this list receives its own scroll events, which drive
		// the row highlighting.
		super.setOnScrollListener(this);
	}
	
	private void setupBackground() {
		GradientDrawable down = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xff333333, 0xffdddddd, 0xff333333});
		GradientDrawable up = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xffaaaaaa, 0xffffffff, 0xffaaaaaa});
		LayerDrawable drawable = new LayerDrawable(new Drawable[]{down, up});
		// Insets the lighter top layer by 3 default units at the sides and 1 at top and bottom, so
		// a thin band of the darker layer shows around it as a border.
		drawable.setLayerInset(1, Utils.defaultToScreen(3), Utils.defaultToScreen(1), Utils.defaultToScreen(3), Utils.defaultToScreen(1));
		setBackgroundDrawable(drawable);
	}
	
	private void setupAppearance() {
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setSelector(new GradientStateDrawable(
				new int[]{0xffdbdbdb, 0xffe0e0e0, 0xfffdfdfd}, 
				new int[]{0xffdbdbdb, 0xffe0e0e0, 0xfffdfdfd},
				new int[]{0xffdbdbdb, 0xffe0e0e0, 0xfffdfdfd}, 
				new int[]{0xffdbdbdb, 0xffe0e0e0, 0xfffdfdfd},
				0));
		setDivider(null);
		setDividerHeight(Utils.defaultToScreen(1));
		setPadding(Utils.defaultToScreen(5), Utils.defaultToScreen(5), Utils.defaultToScreen(5), Utils.defaultToScreen(5));
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		setSelection(index);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When every item fits on screen, child i is position i; otherwise child i is position
		// firstVisibleItem + i. For example, with first visible 4 and selected 6, child 2 gets the
		// highlight.
		if(visibleItemCount == totalItemCount) {
			for(int i = 0;i < view.getChildCount();i++) {
				view.getChildAt(i).setBackgroundColor(selectedIndex == i ? 0xff2c7be5 : 0x00ffffff);
			}
		}else if(visibleItemCount < totalItemCount) {
			for(int i = 0;i < view.getChildCount();i++) {
				view.getChildAt(i).setBackgroundColor(selectedIndex == i + firstVisibleItem ? 0xff2c7be5 : 0x00ffffff);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
