/*
 * Lays out a table cell as a RowLayout whose style is wrapped in an AlignStyle. Cells are placed
 * left to right: the first at its own margin, each later one after the previous right edge plus
 * mSpacingX. getDefaultSpace sizes the cell from the width left in the row, the column widths held
 * by the TableLayout reached through the TrLayout given to setTrLayout, and fixed CSS sizes.
 * adjustSpace then shrinks the height to the content unless a fixed height fits. TrLayout later
 * calls readjustSpace to even out widths and heights, which re-lays out and re-renders the cell
 * when its size changed.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * 
 * class function : 用来对Td标签进行布局
 *
 */
public class TdLayout extends RowLayout {

	/**
	 * getStyle and setStyle go through this wrapper rather than the superclass style.
	 */
	private AlignStyle alignStyle = null;
	private TrLayout trLayout = null;
	/**
	 * Edge-wise maximum of the children's native spaces; cleared at the start of getDefaultSpace
	 * and grown by reportChildLayout.
	 */
	private Rect childBounds = new Rect();
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Key into the table's td width map; set by setColIndex.
	 */
	private int colIndex = 0;

	public TdLayout() {
		super(Utils.defaultToScreenPositive(ControlConfig.Td.DEF_WIDTH), Utils
				.defaultToScreenPositive(ControlConfig.Td.DEF_HEIGHT));
		alignStyle = new AlignStyle();
		super.setStyle(alignStyle);
	}

	@Override
	public void adjustPosition(Rect displaySpace, Rect computed,
			Rect usedSpace) {
		// A used space with right and bottom both zero means no cell has been placed in this row
		// yet.
		if (usedSpace.bottom == 0 && usedSpace.right == 0) {
			displaySpace.offsetTo(mMarginRect.left, mMarginRect.top);
			usedSpace.set(displaySpace);
		} else {
			// Example: previous cell ends at right 120 with mSpacingX 4, so this cell starts at x
			// 124 on the same top, and the union widens the used area.
			displaySpace
					.offsetTo(usedSpace.right + mSpacingX, usedSpace.top);
			usedSpace.union(displaySpace);
		}
	}

	@Override
	public void adjustSpace(Rect displaySpace, Rect computed) {
		super.adjustSpace(displaySpace, computed);
		contentWidth = displaySpace.right;
		// Keeps the computed height when it is fixed and either there is no content or the content
		// plus bottom padding fits. Example: fixed height 50, computed.bottom 40, padding 5 gives
		// 50 >= 45, so 50 stays; otherwise the bottom becomes 45, or collapses to top when there
		// is no content.
		if (fixHeight()
				&& (computed.height() == 0 || (computed.height() != 0 && displaySpace
						.height() >= computed.bottom + mPaddingRect.bottom))) {
			return;
		} else {
			if (computed.height() == 0) {
				displaySpace.bottom = displaySpace.top;
			} else {
				displaySpace.bottom = computed.bottom + mPaddingRect.bottom;
			}
			return;
		}
	}

	public AlignStyle getAlignStyle() {
		return alignStyle;
	}

	@Override
	public Rect getDefaultSpace(Rect parentRect, Rect usedSpace) {
		childBounds.setEmpty();
		Rect space = new Rect();
		space.right = mDefaultWidth;
		// Width still free in the parent after the cells already placed and this cell's right
		// margin.
		int surplusSpace = parentRect.width() - usedSpace.right
				- mMarginRect.right;
		TableLayout table = null;
		if (trLayout != null && trLayout.initDefaultRepository() != null)
			table = trLayout.initDefaultRepository();
		if (table != null) {
			Map<Integer, Integer> widthList = table.getTdWidthList();
			// widths above 10000 mark columns with a fixed width
			if (widthList.containsKey(colIndex) && widthList.get(colIndex) > 10000) {
				// Example: a stored value of 10120 gives a width of 120.
				space.right = widthList.get(colIndex) % 10000;
				mWidth = space.width();
			}
		}
		if (fixWidth()) {
			space.right = getCssScreenWidth();
		} else {
			space.right = surplusSpace;
		}
		// The last cell of a row in a fixed-width table takes all remaining width, so the row
		// reaches the table's edge.
		if (EMPDocument.getNextElement(mElement) == null
				&& space.width() <= surplusSpace && table != null
				&& table.fixWidth()) {
			space.right = surplusSpace;
			mWidth = space.width();
		}

		space.bottom = mDefaultHeight;
		if (fixHeight()) {
			space.bottom = getCssScreenHeight();
		} else {
			// For a default height of -2 or -3 the cell takes the parent height minus its vertical
			// margins.
			if (mDefaultHeight == -2 || mDefaultHeight == -3) {
				space.bottom = parentRect.height() - mMarginRect.top
						- mMarginRect.bottom;
			}
		}
		return space;
	}

	@Override
	public Style getStyle() {
		return alignStyle.getStyle();
	}

	@Override
	public String getStyleByName(String styleProp) {
		String ret = super.getStyleByName(styleProp);
		if ("left".equals(styleProp)) {
			// Cells sit at the top of their row, so top is always 0px while left comes from the
			// computed display space.
			ret = String.valueOf(getDisplaySpace().left).concat("px");
		} else if ("top".equals(styleProp)) {
			ret = "0px";
		}
		return ret;
	}

	@Override
	public void onApplyStyle(Element element, View view, BaleRepository style) {
		// Nothing is applied until a rect has been computed.
		if (style.getRect() == null) {
			return;
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			Element nodeElement = ElementNavigator.previousElement(element);
			// Only the first cell, which has no previous element, is shifted left by the parent's
			// left border padding.
			if (nodeElement == null)
				params.leftMargin = -mParentBorderPaddingLeft;
			params.width = style.getRect(null).width();
			// With no explicit height in the repository, the view gets -1, the Android value for
			// filling the parent.
			if (getRepository().get("height") == null) {
				params.height = -1;
			} else {
				params.height = style.getRect(null).height();
			}
			view.requestLayout();
		}
	}

	protected void readjustSpace(int width, int height) {
		boolean changed = false;
		contentWidth = width;
		contentHeight = height;
		// Width is set to exactly the given value, while height only grows and never shrinks.
		if (contentWidth != getDisplaySpace().width()) {
			getDisplaySpace().right = getDisplaySpace().left + contentWidth;
			changed = true;
		}
		if (contentHeight > getDisplaySpace().height()) {
			getDisplaySpace().bottom = getDisplaySpace().top + contentHeight;
			changed = true;
		}

		if (changed) {
			// Row blocks are cleared so baleStyle lays the content out again inside the new space
			// before the element is refreshed.
			getChildRowBlocks().clear();
			baleStyle(getDisplaySpace());
			this.mEMPRender.refreshElement(mElement, false);
		}
	}

	@Override
	public void reportChildLayout(Layout childLayout) {
		Rect usedSpace = childLayout.getNativeSpace();
		childBounds.left = Math.max(childBounds.left, usedSpace.left);
		childBounds.right = Math.max(childBounds.right, usedSpace.right);
		childBounds.top = Math.max(childBounds.top, usedSpace.top);
		childBounds.bottom = Math.max(childBounds.bottom, usedSpace.bottom);
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	@Override
	public void setStyle(Style style) {
		alignStyle.setStyle(style);
	}

	@Override
	public Style setStyleByName(String cssProp, String cssVal) {
		// display and visibility are ignored on cells and null is returned.
		if ("display".equals(cssProp) || "visibility".equals(cssProp)) {
			return null;
		}
		return super.setStyleByName(cssProp, cssVal);
	}

	public void setTrLayout(TrLayout trLayout) {
		this.trLayout = trLayout;
	}

}
