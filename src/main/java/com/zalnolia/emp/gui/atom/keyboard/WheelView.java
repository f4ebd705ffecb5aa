/*
 * Draws adapter items in rows twice the text size around a middle band, shifted by
 * scrollingOffset. Touches go to a GestureDetector with WheelGestureListener, and animated moves
 * run on the Scroller with messages queued to WheelScrollHandler. doScroll turns whole rows of
 * offset into a new currentItem, and justify scrolls off what is left. The scrollingPerformed flag
 * pairs startScrolling with finishScrolling, so scroll listeners hear one start and one finish per
 * run.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zalnolia.emp.WheelGestureListener;
import com.zalnolia.emp.WheelScrollHandler;

import java.util.ArrayList;

/**
 * A vertical wheel of adapter items with the current one in the middle band. Dragging and
 * flinging scroll it; when it stops it settles on the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	/** Handler message: scroll, then settle when done. */
	private static final int MESSAGE_SCROLL = 0;
	/** Handler message: settle, then finish. */
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean cyclic = false;
	private int scrollingOffset = 0;
	private boolean scrollingPerformed = false;
	private int lastScrollY = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final Handler scrollHandler;
	private final GestureDetector gestureDetector;
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context, (Interpolator) null);
		scrollHandler = new WheelScrollHandler(this);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		// Long press is turned off so that holding a finger still on the wheel gives no long-press
		// callback.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps in both directions: with 10 items, -3 becomes 7 and 12 becomes 2.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			scroller.forceFinished(true);
			// The animation starts from the current partial offset and ends at the target row.
			// From item 2 with offset 10 and 72 px rows, going to item 5 travels 3*72-10 = 206 px.
			// lastScrollY starts at the scroller's start position.
			lastScrollY = scrollingOffset;
			scroller.startScroll(0, lastScrollY, 0, (index - currentItem) * getItemHeight() - lastScrollY, SCROLL_DURATION);
			setNextMessage(MESSAGE_SCROLL);
			startScrolling();
		} else {
			currentItem = index;
			invalidate();
		}
	}

	private int getItemHeight() {
		// At 18 dp text and density 2, the text is 36 px and a row is 72 px, so onMeasure asks for
		// 360 px.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		paint.setColor(0xffdde6f6);
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One row more than fits is drawn on each side. A 360 px view with 72 px rows gives
		// 360/72/2+1 = 3, so the seven rows from -3 to 3 cover rows that are partly scrolled in.
		// Subtracting half of ascent plus descent centres the text on the band.
		int half = getHeight() / itemHeight / 2 + 1;
		float baseline = center + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			Object item = adapter.getItem(index);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(item.toString(), getWidth() / 2f, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release the detector does not consume settles the wheel on the nearest row. Every
		// event returns true so the whole gesture keeps coming here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down is positive); whole items passed change the current
	 * item, the rest stays as offset.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero. With 72 px rows at item 5 and offset 0, a delta
		// of 150 gives 2 rows passed, item 3 and 6 px left over. A delta of -100 gives -1 row
		// passed, item 6 and -28 px left over.
		int passed = scrollingOffset / itemHeight;
		int position = currentItem - passed;
		if (cyclic && count > 0) {
			position = (position % count + count) % count;
		} else if (position < 0) {
			passed = currentItem;
			position = 0;
		} else if (position >= count) {
			passed = currentItem - count + 1;
			position = count - 1;
		}
		currentItem = position;
		scrollingOffset -= passed * itemHeight;
		invalidate();
	}

	/** Scrolls the rest of the offset away, to the nearer item. */
	private void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		// The neighbour the offset points towards must exist unless the wheel is cyclic. A
		// positive offset needs an item before the current one.
		boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		// Past half a row the target moves on one row, so an offset of 40 with 72 px rows becomes
		// 40-72 = -32.
		if ((cyclic || canMove) && Math.abs(offset) > itemHeight / 2) {
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		if (offset != 0) {
			scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			// No offset is left, so there is nothing to animate and scroll listeners are told at
			// once.
			finishScrolling();
		}
	}

	private void startScrolling() {
		// Repeated starts within one run notify only once, and finishScrolling notifies only after
		// a start.
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void clearMessages() {
		scrollHandler.removeMessages(MESSAGE_SCROLL);
		scrollHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private void setNextMessage(int message) {
		// Removing both message kinds first keeps at most one message pending.
		clearMessages();
		scrollHandler.sendEmptyMessage(message);
	}

	// accessors for the scroll handler and the gesture listener

	public static Scroller getScroller(WheelView view) {
		// WheelScrollHandler and WheelGestureListener sit in com.zalnolia.emp, outside this
		// package, so this accessor and the ones after it are their way into the wheel's private
		// state.
		return view.scroller;
	}

	public static Handler getScrollHandler(WheelView view) {
		return view.scrollHandler;
	}

	public static int getLastScrollY(WheelView view) {
		return view.lastScrollY;
	}

	public static void setLastScrollY(WheelView view, int y) {
		view.lastScrollY = y;
	}

	public static void doScroll(WheelView view, int delta) {
		view.doScroll(delta);
	}

	public static void justify(WheelView view) {
		view.justify();
	}

	public static void finishScrolling(WheelView view) {
		view.finishScrolling();
	}

	public static boolean isScrollingPerformed(WheelView view) {
		return view.scrollingPerformed;
	}

	public static void clearMessages(WheelView view) {
		view.clearMessages();
	}

	public static int getCurrentItem(WheelView view) {
		return view.currentItem;
	}

	public static int getItemHeight(WheelView view) {
		return view.getItemHeight();
	}

	public static int getScrollingOffset(WheelView view) {
		return view.scrollingOffset;
	}

	public static boolean isCyclic(WheelView view) {
		return view.cyclic;
	}

	public static WheelAdapter getAdapter(WheelView view) {
		return view.adapter;
	}

	public static void setNextMessage(WheelView view, int message) {
		view.setNextMessage(message);
	}

	public static void startScrolling(WheelView view) {
		view.startScrolling();
	}
}
