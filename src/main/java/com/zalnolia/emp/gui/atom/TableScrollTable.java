package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zalnolia.emp.tool.Utils;

/**
 * Table with pull to refresh: pulling down at its top shows the refresh header, pulling up at its
 * bottom the refresh footer. Let go past the full height, the listener is told and the header or
 * footer stays until the matching refresh completes.
 */
public class TableScrollTable extends Table {

	public interface OnRefreshListener {
		public void onRefresh(TableScrollTable table);
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING_HEADER = 2;
	private static final int REFRESHING_FOOTER = 3;

	private final View header;
	private final View footer;
	private OnRefreshListener headerListener = null;
	private OnRefreshListener footerListener = null;
	private int state = IDLE;
	private float downY = 0;
	private final int touchSlop;

	public TableScrollTable(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(Utils.getResourcesId(context, "refresh_header", "layout"), this, false);
		footer = inflater.inflate(Utils.getResourcesId(context, "refresh_footer", "layout"), this, false);
		addView(header, 0, header.getLayoutParams());
		addView(footer, footer.getLayoutParams());
	}

	public void setOnHeaderRefreshListener(OnRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * @return true when a header refresh was running; it is over now.
	 */
	public boolean onHeaderRefreshComplete() {
		return complete(REFRESHING_HEADER);
	}

	/**
	 * @return true when a footer refresh was running; it is over now.
	 */
	public boolean onFooterRefreshComplete() {
		return complete(REFRESHING_FOOTER);
	}

	private boolean complete(int refreshing) {
		if (state != refreshing) {
			return false;
		}
		state = IDLE;
		pull(0);
		return true;
	}

	/** The header sits above the table and the footer below it, shown by scrolling the table. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean edge = child == header || child == footer;
			child.measure(width, edge ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = child == header ? -child.getMeasuredHeight() : child == footer ? height : 0;
			child.layout(0, top, r - l, top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return startPull(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != PULLING && !startPull(ev)) {
			// the table takes the gesture from its start to see whether it becomes a pull
			return (ev.getAction() == MotionEvent.ACTION_DOWN && (headerListener != null || footerListener != null))
					|| super.onTouchEvent(ev);
		}
		int distance = (int) (downY - ev.getY()) / 2;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			pull(distance);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			state = IDLE;
			if (distance < 0 && distance <= -header.getHeight() && headerListener != null) {
				state = REFRESHING_HEADER;
				pull(-header.getHeight());
				headerListener.onRefresh(this);
			} else if (distance > 0 && distance >= footer.getHeight() && footerListener != null) {
				state = REFRESHING_FOOTER;
				pull(footer.getHeight());
				footerListener.onRefresh(this);
			} else {
				pull(0);
			}
		}
		return true;
	}

	/**
	 * Follows a gesture from its start; true once it turns into a pull (down at the top with a
	 * header listener, up at the bottom with a footer listener). Until then the page above must
	 * not take it; any other drag is given back.
	 */
	private boolean startPull(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			if (headerListener != null || footerListener != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && state == IDLE
				&& Math.abs(ev.getY() - downY) > touchSlop) {
			float dy = ev.getY() - downY;
			if ((dy > 0 && headerListener != null && !canScroll(-1))
					|| (dy < 0 && footerListener != null && !canScroll(1))) {
				state = PULLING;
				downY = ev.getY();
				return true;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return false;
	}

	/** Whether the table's own scroll view can still scroll that way (-1 up, 1 down). */
	private boolean canScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollView) {
				return getChildAt(i).canScrollVertically(direction);
			}
		}
		return false;
	}

	/**
	 * Scrolls the table by y (below 0 shows the header, above 0 the footer). The arrow turns once
	 * the pull is far enough to refresh and gives way to the spinner while refreshing.
	 */
	private void pull(int y) {
		scrollTo(0, y);
		setRefreshState(header, "pull_to_refresh_image", "pull_to_refresh_progress",
				y < 0 && y <= -header.getHeight(), state == REFRESHING_HEADER);
		setRefreshState(footer, "pull_to_load_image", "pull_to_load_progress",
				y > 0 && y >= footer.getHeight(), state == REFRESHING_FOOTER);
	}

	private void setRefreshState(View edge, String image, String progress, boolean ready, boolean refreshing) {
		Context context = getContext();
		ImageView arrow = (ImageView) edge.findViewById(Utils.getResourcesId(context, image, "id"));
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		arrow.setImageResource(Utils.getResourcesId(context, ready == (edge == header)
				? "ic_pulltorefresh_arrow_up" : "ic_pulltorefresh_arrow", "drawable"));
		edge.findViewById(Utils.getResourcesId(context, progress, "id"))
				.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
