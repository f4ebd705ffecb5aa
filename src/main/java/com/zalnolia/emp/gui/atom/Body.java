/*
 * Page root container. init builds a transparent background view and a scroll view whose inner
 * AbsoluteLayout receives every child added through addView, while addPositionView places fixed
 * headers and footers directly on the Body. Background setters and the getter go to the background
 * view, and removal and scrolling act only on the scroll content. When the height changes after
 * the first layout, onSizeChanged marks a pending resize, and the next onLayout shifts
 * bottom-fixed views and stretches the background and scroll view by the difference. init must run
 * before the other methods, since these views are created there.
 */
package com.zalnolia.emp.gui.atom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.dom.css.BodyLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.atomrela.GUIScrollView;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 自定义Body标签的外层容器层 滚动，动态添加和移除View，自定义背景等。
 * 
 * <p>
 * 1. 提供接口对View的增加、删除、滚动操作，用于EMP的gui控制部分。
 * 
 */
public class Body extends AbsoluteLayout implements AdjustableProperty,
		GUIRealView, GUIView {

	/**
	 * 固定头部
	 */
	public static final int FIXED_HEAD = -1;

	/**
	 * 固定尾部
	 */
	public static final int FIXED_TAIL = -2;

	/**
	 * 固定到layout布局的最顶层
	 */
	public static final int FIXED_TOPLEVEL = -3;

	/**
	 * 根Element文档
	 */
	private Element rootElement;

	/**
	 * 背景View的宽度
	 */
	private int backgroundWidth = 0;

	/**
	 * 背景View的高度
	 */
	private int backgroundHeight = 0;

	/**
	 * 背景View
	 */
	private View backgroundView = null;

	/**
	 * View的滚动控制类
	 */
	protected GUIScrollView mScrollView = null;

	/** body的滚动容器 */
	private AbsoluteLayout scrollContent = null;

	/**
	 * Body的Layout绘制类
	 */
	private BodyLayout bodyLayout = null;

	/** 底部固定View */
	private View fixedBottomView = null;

	/** 高度变化后等待在布局时调整 */
	private boolean pendingResize = false;

	private Activity activity = null;

	public Body(Context context) {
		super(context);
		// The context must be an Activity. It is kept for Screen.requestHeight during resizes.
		activity = (Activity) context;
		this.setFocusable(false);

	}

	/**
	 * 整体设置底部固定view的距离
	 * 
	 * @param yResized
	 *            下标差值
	 */
	private void shiftFixedBottomViews(int yResized) {
		// Example: the body shrinking from 800 to 500 gives yResized -300, so a bottom-fixed view
		// at y 740 moves to y 440.
		if (yResized != 0) {
			NodeList nodes = rootElement.getChildNodes();
			int nodeSize = nodes.getLength();
			// Children are walked when there is more than one node or any element child. Each
			// element child is cast and queried for its style and view user data.
			if (nodeSize > 1 || EMPDocument.isHasChildElement(nodes)) {
				Node node = null;
				for (int i = 0; i < nodeSize; i++) {
					node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						Layout layout = (Layout) element
								.getUserData("user_data_style");
						if (layout.fixBottom()) {
							View view = (View) element
									.getUserData("user_data_view");
							LayoutParams params = (LayoutParams) view
									.getLayoutParams();
							params.y += yResized;
							view.requestLayout();
						}
					}
				}
			}
		}
	}

	public void addPositionView(Element element, int fixstyle, Rect rect) {
		View view = (View) element.getUserData("user_data_view");
		Layout layout = (Layout) element.getUserData("user_data_style");
		// Views lacking either their view or their style user data are skipped.
		if (layout == null || view == null) {
			return;
		}
		// A new id is generated on every call.
		view.setId(Utils.generateViewId());
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (fixstyle != FIXED_TOPLEVEL) {
			LayoutParams scrollParams = (LayoutParams) mScrollView
					.getLayoutParams();
			// For a fixed head, the scroll view starts below the head only while the head is
			// visible, and at 0 otherwise.
			if (fixstyle == FIXED_HEAD) {// 固定到滚动头部，不改变x,width,只改变y,height
				rect.offsetTo(rect.left, 0);
				if (view.getVisibility() == View.VISIBLE) {
					scrollParams.y = rect.height();
				} else {
					scrollParams.y = 0;
				}
				// Example: a body height of 800 with fixed top 60 and fixed bottom 50 gives a
				// scroll height of 690.
				scrollParams.height= bodyLayout.getBodyHeight()
						- bodyLayout.getFixedTop() - bodyLayout.getFixedBottom();
			} else if (fixstyle == FIXED_TAIL) {// 固定到尾部，不改变x,width,只改变height
				// The tail rect moves to body height minus its own height, e.g. 800 - 50 = 750.
				// Its view is remembered so onLayout can shift it on resize.
				rect.offsetTo(rect.left, bodyLayout.getBodyHeight()
						- rect.height());
				scrollParams.height = bodyLayout.getBodyHeight()
						- bodyLayout.getFixedTop() - bodyLayout.getFixedBottom();

				fixedBottomView = view;
			}
		}
		// Detaching first lets a view already on the Body be re-added with its params, since
		// addView throws for a view that still has a parent.
		if (view.getParent() != null) {
			super.removeView(view);
		}
		// super.addView bypasses the redirect to the scroll content. The view sits on the Body
		// itself and, added later, draws above the scroll view.
		super.addView(view, params);
		this.requestLayout();
	}

	@Override
	public void addView(View child) {
		// Ordinary children go into the scroll content so they scroll with the page.
		scrollContent.addView(child);
	}

	@Override
	public Drawable getBackground() {
		// Returns the background view's drawable, since all background setters are redirected
		// there.
		return backgroundView.getBackground();
	}

	/**
	 * 返回滚动距离
	 * 
	 * @return 返回Y轴方向滚动距离
	 */
	public int getScrollDistance() {
		// Read from the scroll content, the same view that scroll() moves with scrollBy.
		return scrollContent.getScrollY();
	}

	@Override
	public void init(Element rootElement) {
		this.rootElement = rootElement;

		backgroundView = new View(getContext());// 背景View
		backgroundView.setBackgroundColor(0x00);
		// Added first, so it draws beneath the scroll view added below.
		super.addView(backgroundView);

		// 动态添加的View的滚动容器
		scrollContent = new AbsoluteLayout(getContext());
		scrollContent.setBackgroundColor(0x00);
		mScrollView = new GUIScrollView(getContext(), rootElement);
		// 最小滚动限制
		if (this.rootElement.hasAttribute("minscrolllimit")) {
			// A non-numeric minscrolllimit makes parseInt throw NumberFormatException.
			int minScrollLimit = Integer.parseInt(this.rootElement
					.getAttribute("minscrolllimit"));
			mScrollView.setTouchSlop(minScrollLimit);
		}
		mScrollView.setBackgroundColor(0x00);
		// The content is as wide as the scroll view and as tall as its children, so it can extend
		// beyond the visible area.
		mScrollView.addView(scrollContent, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams mScrollLp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
		super.addView(mScrollView, mScrollLp);

		// Default paddings and spacings from ControlConfig are set as strings, the same way style
		// attributes are.
		bodyLayout = new BodyLayout(this);
		bodyLayout.setStyleByName("padding-left",
				String.valueOf(ControlConfig.Body.DEF_PADDING_LEFT));
		bodyLayout.setStyleByName("padding-top",
				String.valueOf(ControlConfig.Body.DEF_PADDING_TOP));
		bodyLayout.setStyleByName("padding-right",
				String.valueOf(ControlConfig.Body.DEF_PADDING_RIGHT));
		bodyLayout.setStyleByName("padding-bottom",
				String.valueOf(ControlConfig.Body.DEF_PADDING_BOTTOM));
		bodyLayout.setStyleByName("line-spacing",
				String.valueOf(ControlConfig.Body.DEF_LINESPACING));
		bodyLayout.setStyleByName("row-spacing",
				String.valueOf(ControlConfig.Body.DEF_ROWSPACING));
	}

	@Override
	public void initRealView(Context context) {
		// Passes the layout's vertical scroll limit to the scroll view, so init must have run
		// first.
		mScrollView.setScrollLimit(bodyLayout.getScrollYLimit());
	}

	@Override
	public void onBindElement(Element element) {

	}

	@Override
	public Layout onBuildLayout() {
		return bodyLayout;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (pendingResize) {
			pendingResize = false;

			// Example: a recorded height of 1000 and a new layout height of 700 give yResized
			// -300, which is applied to every adjustment below.
			int yResized = (bottom - top) - Screen.mAppBodyHeight;

			// Recording the new height first means the next onSizeChanged compares against it.
			Screen.mAppBodyHeight = bottom - top;

			Screen.requestHeight(activity);

			// 底部固定View
			shiftFixedBottomViews(yResized);

			// 重设背景View的高度
			if (backgroundView != null) {
				LayoutParams params = (LayoutParams) backgroundView
						.getLayoutParams();
				// Only an explicit positive height is adjusted, because FILL_PARENT and
				// WRAP_CONTENT are negative constants and are left alone. The new size starts from
				// the current measured height.
				if (params.height > 0) {
					setBackgroundViewSize(backgroundView.getWidth(),
							backgroundView.getHeight() + yResized);
				}
			}

			// 底部固定View
			if (fixedBottomView != null) {
				LayoutParams params = (LayoutParams) fixedBottomView
						.getLayoutParams();
				params.y += yResized;
				fixedBottomView.requestLayout();
			}

			// 重设滚动View的高度
			if (bodyLayout != null && mScrollView != null) {
				LayoutParams params = (LayoutParams) mScrollView
						.getLayoutParams();
				// Same rule as the background: only a positive fixed height is grown or shrunk by
				// the difference.
				if (params.height > 0) {
					int scrollHeight = 0;
					scrollHeight = params.height + yResized;
					params.height = scrollHeight;
					mScrollView.requestLayout();
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 非首次尺寸变化且高度与记录的Body高度不同时，在下一次布局中调整各View
		pendingResize = (oldw != 0 && oldh != 0 && Screen.mAppBodyHeight != h);
	}

	@Override
	public void removeAllViews() {
		// Removal acts only on the scroll content, so fixed views and the internal layers stay on
		// the Body.
		scrollContent.removeAllViews();
	}

	@Override
	public void removeView(View view) {
		scrollContent.removeView(view);
	}

	/**
	 * 在Y轴方向滚动多少距离
	 * 
	 * @param pixel
	 *            滚动距离
	 */
	public void scroll(int pixel) {
		// Zero is skipped. A positive value moves the content up to show lower parts.
		if (pixel != 0) {
			scrollContent.scrollBy(0, pixel);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// The Body's own background stays untouched, and colors go to the background view beneath
		// the content.
		backgroundView.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		backgroundView.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundResource(int resid) {
		backgroundView.setBackgroundResource(resid);
	}

	public void setBackgroundViewSize(int width, int height) {
		backgroundWidth = width;
		backgroundHeight = height;
		// Needs the background view from init. The view is pinned at 0,0 with the given size,
		// which is also recorded in the fields.
		LayoutParams params = (LayoutParams) backgroundView.getLayoutParams();
		params.x = 0;
		params.y = 0;
		params.width = backgroundWidth;
		params.height = backgroundHeight;
		backgroundView.requestLayout();
	}
}
