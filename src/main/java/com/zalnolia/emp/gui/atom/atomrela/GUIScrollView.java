/*
 * A ScrollView that cooperates with enclosing ScrollViews. On press it asks every ScrollView
 * ancestor not to intercept. On release or cancel it lifts that request for ancestors below the
 * first TableScrollTable. It claims a gesture only when ScrollView itself would and the finger has
 * moved vertically beyond the slop. In onTouchEvent it releases the ancestors when a drag pushes
 * past the top or the scroll limit. A release near the press point clicks the view stored on the
 * element.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.zalnolia.emp.gui.atom.TableScrollTable;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * @Title: GUIScrollView.java
 * @Description: 在邊緣時把滾動交還給外層ScrollView，並把短距離的點擊當作onclick。
 */
@SuppressLint("ViewConstructor")
public class GUIScrollView extends ScrollView{

  /**
   * May be null, in which case short taps trigger nothing.
   */
  private Element element = null;

	// onclick事件，touch move距离很小时，当做onclick
    private float downX;
    private float downY;

    //縱向滾動
    private float lastY;
	/**
	 * Given in default units and converted with Utils.defaultToScreen at each comparison.
	 */
	private int touchSlop = 0;
	/**
	 * Stays 0 until set; a non-positive limit makes every upward drag release the ancestors.
	 */
	private int scrollLimit;

	private float interceptDownY;
	/**
	 * Set once vertical travel passes the slop and kept until the next press, release or cancel.
	 */
	private boolean interceptDown;


	public GUIScrollView(Context context, Element element) {
		super(context);
        this.element = element;
	}

	protected int getScrollLimit() {
		return scrollLimit;
	}

	public void setScrollLimit(int i) {
		scrollLimit = i;
	}

	public void setTouchSlop(int touchSlop) {
		this.touchSlop = touchSlop;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		float y = 0;
		ViewParent parent = getParent();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			interceptDownY = ev.getY();
			interceptDown = false;
			// Walks the whole ancestor chain, so nested ScrollViews at every level are blocked.
			while (parent != null) {
				if ((parent instanceof ScrollView)) {
					parent.requestDisallowInterceptTouchEvent(true);

				}
				parent = parent.getParent();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			y = ev.getY();
			if (Math.abs(y - interceptDownY) > Utils
					.defaultToScreen(touchSlop)) {
				// Rebasing to the current y only moves the reference point; interceptDown stays
				// true.
				interceptDownY = y;
				interceptDown = true;
			}

			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			interceptDown = false;
			// Stops at the first TableScrollTable, so ScrollViews above it stay blocked.
			while (parent != null && !(parent instanceof TableScrollTable)) {
				if (parent instanceof ScrollView) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				parent = parent.getParent();

			}

			break;
		}
		}

		// Interception needs both ScrollView's own decision and travel past the slop.
		if (super.onInterceptTouchEvent(ev))
			intercept = interceptDown;

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent == null) {
			return super.onTouchEvent(ev);
		}

		// Read before super.onTouchEvent so the edge checks use the position before this event
		// scrolls.
		int scrollY = this.getScrollY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float x = ev.getX();
			float y = ev.getY();
			downX = x;
			downY = y;
			lastY = ev.getY();
			break;
		}

		case MotionEvent.ACTION_UP: {

        float xup = ev.getX();
        float yup = ev.getY();
        // A tap counts only if both axes moved less than 8 default units, scaled to screen.
        int screenSlop = Utils.defaultToScreen(8);
        if (element != null && Math.abs(yup - downY) < screenSlop
                && Math.abs(xup - downX) < screenSlop) {
          if (element.hasAttribute("onclick") == true ) {
          // The view is fetched from the element's user data under this key; a missing or disabled
          // view gets no click.
          View view = (View) element.getUserData("user_data_view");
          if (view != null) {
            if (view.isEnabled() == true) {
              view.performClick();
            }
          }
        }
      }

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// 到達頂部或底部時讓外層ScrollView接手滾動
			float deltaY = ev.getY() - lastY;

			if (deltaY > 0) {
				// A positive deltaY (finger moving down) at scrollY <= 0 means the content is at
				// its top, so ancestors may scroll.
				if (scrollY <= 0) {
					while (parent != null) {
						if ((parent instanceof ScrollView)) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						parent = parent.getParent();
					}
				}
			}

			else if (deltaY < 0) {
				// An upward drag releases the ancestors when no positive limit is set, or when
				// scrollY has reached both the limit and this view's bottom coordinate.
				if (this.getScrollLimit() <= 0
						|| (scrollY >= getScrollLimit() && scrollY >= getBottom())) {
					while (parent != null) {
						if ((parent instanceof ScrollView)) {
							parent.requestDisallowInterceptTouchEvent(false);
						}
						parent = parent.getParent();
					}

				}
			}

			// Updating per event makes deltaY the step since the previous move, not the distance
			// from the press.
			lastY = ev.getY();

			break;
		}

		}

		// ScrollView still processes every event, so this view keeps scrolling even after the
		// ancestors are released.
		boolean ret = super.onTouchEvent(ev);

		return ret;
	}
}
